/*
 * Parses company records whose rank, name, revenue and profit fields are separated by ';', and
 * formats each as one fixed-width table row.
 */
package at.jku.ssw.pi;

public class Company {
    public final int rank, revenue, profit;
    public final String name;

    private Company(int rank, String name, int revenue, int profit) {
        super();
        this.rank = rank;
        this.name = name;
        this.revenue = revenue;
        this.profit = profit;
    }

    public static Company readCompany() {
        int rank = readNumber();
        // If In.done() is false after reading the rank, no record is built and null is returned.
        if (!In.done())
            return null;
        String name = readText();
        int revenue = readNumber(), profit = readNumber();
        return new Company(rank, name, revenue, profit);
    }

    private static int readNumber() {
        int n = In.readInt();
        // Consumes a trailing ';' so that the next read starts at the following field.
        if (In.peek() == ';')
            In.read();
        return n;
    }

    private static String readText() {
        StringBuilder b = new StringBuilder();
        char ch;
        // The terminating ';' is consumed but not added to the name.
        for (ch = In.read(); ch != ';' && ch != In.eof; ch = In.read())
            b.append(ch);
        return b.toString();
    }

    @Override
    public String toString() {
        return String.format("%3d. %-40s %10d %10d", rank, name, revenue, profit);
    }
}
