/*
 * Times each sorter on the same random integers and shows the input and each result as ranked,
 * scrollable lists in a Swing window. main builds one Measurement per sorter and sorts a clone of
 * the data, so every sorter gets identical unsorted input. It then orders the measurements by
 * elapsed time and hands them to show. show needs createFrame to run first, because createFrame
 * sets the content pane field that the panel-adding steps use.
 */
package at.jku.ssw;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * UI for evaluating sorters
 * 
 */
public class SorterEvaluationUI {
	Container c;
	Measurement[] measurements;
	Comparable[] unsortedData;

	public SorterEvaluationUI(Measurement[] measurements, Comparable[] unsortedData) {
		this.measurements = measurements;
		this.unsortedData = unsortedData;
	}

	public static void main(String[] args) {
		Random random = new Random();
		Integer[] data = new Integer[10000];
		// Values lie in 0 to 9999, so duplicates are likely.
		for (int i = 0; i < data.length; i++)
			data[i] = random.nextInt(data.length);

		Sorter[] sorters = { new BubbleSort(), new InsertionSort(), new QuickSort(), new SelectionSort(),
				new JavaUtilArraysSort() };
		Measurement[] measurements = new Measurement[sorters.length];
		for (int i = 0; i < sorters.length; i++) {
			Measurement m = new Measurement(sorters[i], data);
			m.timer = Timer.start();
			m.sortedData = m.sorter.sort(data.clone(), Comparator.naturalOrder());
			m.timer.stop();
			measurements[i] = m;
		}
		Arrays.sort(measurements);
		new SorterEvaluationUI(measurements, data).show();
	}

	public void show() {
		JFrame f = createFrame();
		c.add(createPanel(unsortedData, "Unsortiert"));
		addMeasurements();

		f.setSize(1000, 800);
		f.setVisible(true);
	}

	private JFrame createFrame() {
		JFrame f = new JFrame();
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setTitle("Uebung 11 - Sortieren");
		c = f.getContentPane();
		// With 5 measurements, 5 / 2 is already 2 in integer arithmetic, so ceil leaves 2;
		// GridLayout with nonzero rows derives the columns from the six panels, giving 3.
		c.setLayout(new GridLayout(2, (int) Math.ceil(measurements.length / 2), 0, 1));
		return f;
	}

	private void addMeasurements() {
		int rank = 0;
		for (Measurement m : measurements) {
			// Follows the measurements' sorted order, so rank 1 is the fastest sorter.
			c.add(createPanel(m.sortedData,
					String.format("%d. %s-%dms", ++rank, m.sorter.getClass().getSimpleName(), m.timer.getTime())));
		}
	}

	private JComponent createPanel(Object[] data, String label) {
		JPanel p = new JPanel();
		BorderLayout bl = new BorderLayout();
		p.setLayout(bl);
		p.add(new JLabel(label), BorderLayout.NORTH);
		JList text = new JList(data);
		JScrollPane scroll = new JScrollPane(text);
		p.add(scroll, BorderLayout.CENTER);

		return p;
	}
}
