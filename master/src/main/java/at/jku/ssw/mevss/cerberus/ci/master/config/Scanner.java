/*
 * Tokenizes the configuration format, returning one token per call to next, with a single
 * character of lookahead in ch and the row and column where it was read. Whitespace and %-comments
 * up to the line end are skipped. Punctuation, quoted strings, digit runs and words of letters and
 * hyphens become tokens. A word takes the TokenType whose keyword spelling it equals, else
 * UNKNOWN, and end of input shows up as '\0'.
 */
package at.jku.ssw.mevss.cerberus.ci.master.config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Scanner/Tokenizer for the configuration file format.
 *
 */
public class Scanner implements AutoCloseable {
  
  private final File source;
  private final Reader in;

  /**
   * Lookahead character, already taken from the reader; '\0' after end of input.
   */
  private char ch;
  private int row = 1;
  private int col;
  
  public Scanner(File file) throws FileNotFoundException, IOException {
    this(file, new FileReader(file));
  }
  
  public Scanner(File source, Reader in) throws IOException {
    this.source = source;
    this.in = in;
    
    // Primes ch so that the first call to next sees the first character.
    nextChar();
  }
  
  public File getSource() {
    return source;
  }
  
  /**
   * Returns the current lookahead and advances, so callers can consume and read in one step; a
   * newly read newline bumps the row and resets the column.
   */
  private char nextChar() throws IOException {
    char result = ch;
    
    int ch = in.read();
    
    if (ch < 0)
      this.ch = '\0';
    else
      this.ch = (char) ch;
    
    if (ch == '\n') {
      row++;
      col = 0;
    }
    else
      col++;
    
    return result;
  }
  
  public Token next() throws IOException {
    skipWhitespaces();
    
    // Captured before anything is consumed, so each token reports where it starts.
    int row = this.row;
    int col = this.col;
    
    switch (ch) {
      case '\0':
        return new Token(TokenType.EOF, null, row, col);
      case '{':
        nextChar();
        return new Token(TokenType.L_BRACE, "{", row, col);
      case '}':
        nextChar();
        return new Token(TokenType.R_BRACE, "}", row, col);
      case ',':
        nextChar();
        return new Token(TokenType.COMMA, ",", row, col);
      case ':':
        nextChar();
        return new Token(TokenType.COLON, ":", row, col);
      case '%':
        skipComment();
        return next();
      case '"':
        nextChar();
        return new Token(TokenType.STRING, readString(), row, col);
      default:
        if (Character.isDigit(ch)) {
          long value = readNumber();
          return new Token(TokenType.NUMBER, String.valueOf(value), row, col);
        }
        else if (Character.isLetter(ch)) {
          String ident = readIdentifier();
          
          // Only constants with a spelling can match, e.g. "working-directory" yields
          // WORKING_DIRECTORY; any other word becomes UNKNOWN.
          for (TokenType type : TokenType.values())
            if (type.value != null && type.value.equals(ident))
              return new Token(type, ident, row, col);
          
          return new Token(TokenType.UNKNOWN, ident, row, col);
        }
        else {
          char unknown = nextChar();
          return new Token(TokenType.UNKNOWN, String.valueOf(unknown), row, col);
        }
    }
  }
  
  private long readNumber() throws IOException {
    long value = 0;
    
    while (Character.isDigit(ch)) {
      int digit = ch - '0';
      
      value *= 10;
      value += digit;
      
      nextChar();
    }
    
    return value;
  }
  
  private String readIdentifier() throws IOException {
    StringBuilder string = new StringBuilder();
    
    while (Character.isLetter(ch) || ch == '-') {
      string.append(ch);
      nextChar();
    }
    
    return string.toString();
  }
  
  private String readString() throws IOException {
    StringBuilder string = new StringBuilder();
    
    // The opening quote was consumed in next, and since nextChar returns the current character the
    // closing quote is consumed but not appended; there is no escape handling.
    for (char c = nextChar(); c != '"' && c != '\0'; c = nextChar())
      string.append(c);
    
    return string.toString();
  }

  private void skipWhitespaces() throws IOException {
    while (Character.isWhitespace(ch) && ch != '\0')
      nextChar();
  }
  
  private void skipComment() throws IOException {
    while (ch != '\0' && ch != '\n')
      nextChar();
  }
  
  @Override
  public void close() throws IOException {
    in.close();
  }
  
}
