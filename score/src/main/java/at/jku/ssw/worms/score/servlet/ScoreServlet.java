/*
 * Handles score submissions: for GET and POST alike it decrypts the optional score parameter,
 * stores the parsed score under the player's name through ScoreUtil, and then forwards the same
 * request to the high score view. Storing comes before forwarding, so the view already lists the
 * new score.
 */
package at.jku.ssw.worms.score.servlet;

import at.jku.ssw.worms.score.ScoreConstants;
import at.jku.ssw.worms.score.ScoreUtil;
import at.jku.ssw.worms.score.crypto.Cryptor;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScoreServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		handleRequest(req, resp);
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		handleRequest(req, resp);
	}
	
	private void handleRequest(HttpServletRequest req, HttpServletResponse resp) 
		throws IOException, ServletException {
		storeScore(req);
		gotoHighscoreView(req, resp);
	}
	
	private void storeScore(HttpServletRequest req) {
		String paramStr = req.getParameter(ScoreConstants.SCORE);
		if (paramStr != null) {	
			// decrypted form: "<score>:<field>:<player>"
			String decryptedStr = Cryptor.decrypt(paramStr);
			// A limit of 3 keeps colons inside the player name, e.g. "120:4:a:b" splits into
			// "120", "4", "a:b".
			String[] params = decryptedStr.split(":", 3);
			try {
				int score = Integer.parseInt(params[0]);
				String player = params[2].trim();
				if (player.isEmpty()) {
					player = "Anonymous";
				}
				ScoreUtil.putScoreIntoDatabase(player, score);
			} catch (Exception e) {
				// Bad input, such as fewer than three parts or a non-numeric score, is only
				// logged, so the high score view is still shown.
				Logger.getLogger(ScoreServlet.class.getName()).log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}
	
	private void gotoHighscoreView(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// A forward keeps the request's HTTP method, so the target receives POSTs as well as GETs.
		String target = resp.encodeURL("/view.do");
		RequestDispatcher rd = getServletContext().getRequestDispatcher(target);
		rd.forward(req, resp);
	}
}
