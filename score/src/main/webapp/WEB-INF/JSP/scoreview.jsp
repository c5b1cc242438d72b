<%@ page contentType="text/html; charset=UTF-8" import="java.util.List, at.jku.ssw.worms.score.Score" %>
<html>
<head><title>Worms high scores</title></head>
<body>
<table>
<tr><th>Player</th><th>Score</th></tr>
<% for (Score s : (List<Score>) request.getAttribute("score")) { %>
<tr><td><%= s.getPlayerName() %></td><td><%= s.getScore() %></td></tr>
<% } %>
</table>
</body>
</html>
