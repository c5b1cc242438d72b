package at.jku.ssw.mevss.cerberus.ci.master.config;

/**
 * A token of the configuration file format, as read by the {@link Scanner}.
 */
public class Token {

  public final TokenType type;
  /**
   * Source text of the token, decimal digits for numbers, and null only for EOF.
   */
  public final String value;
  public final int row;
  public final int col;

  public Token(TokenType type, String value, int row, int col) {
    this.type = type;
    this.value = value;
    this.row = row;
    this.col = col;
  }

  @Override
  public String toString() {
    return type + (value != null ? " \"" + value + "\"" : "");
  }

}
