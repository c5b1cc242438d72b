/*
 * Renders the high score table: it fetches at most ten detached scores from ScoreUtil, attaches
 * the list to the request and forwards to a JSP under WEB-INF, which clients cannot request
 * directly.
 */
package at.jku.ssw.worms.score.servlet;

import at.jku.ssw.worms.score.Score;
import at.jku.ssw.worms.score.ScoreConstants;
import at.jku.ssw.worms.score.ScoreUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewScoresServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		
		List<Score> scores = ScoreUtil.getScores();
		// The list is stored under the key "score", the same name ScoreServlet reads as its
		// request parameter.
		req.setAttribute(ScoreConstants.SCORE, scores);
		
		String target = resp.encodeURL("/WEB-INF/JSP/scoreview.jsp");
        RequestDispatcher rd = getServletContext().getRequestDispatcher(target);
        rd.forward(req, resp);
	}

	// ScoreServlet forwards its POST requests here
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// Both methods give the same page, since no parameters are read.
		doGet(req, resp);
	}
}
