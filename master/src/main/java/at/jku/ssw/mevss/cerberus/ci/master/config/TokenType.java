/*
 * Token kinds produced by the configuration Scanner; keyword kinds carry their exact source
 * spelling in value.
 */
package at.jku.ssw.mevss.cerberus.ci.master.config;

public enum TokenType {

  PROJECT("project"),
  PUBLISH("publish"),
  CAPACITY("capacity"),
  HISTORY("history"),
  SRC("src"),
  DIRECTORY("directory"),
  REPOSITORY("repository"),
  HG("hg"),
  SVN("svn"),
  CERBERUS("cerberus"),
  BRANCH("branch"),
  MAP("map"),
  WORKING_DIRECTORY("working-directory"),
  PLATFORMS("platforms"),
  PLATFORM("platform"),
  TESTS("tests"),
  TEST("test"),
  DEPLOY("deploy"),
  SCHEDULES("schedules"),
  DAILY("daily"),
  WEEKLY("weekly"),
  MONTHLY("monthly"),
  REACTIVE_TESTS("reactive-tests"),
  
  /**
   * Punctuation, literal and sentinel kinds have a null value, so the Scanner's keyword lookup can
   * never match them.
   */
  L_BRACE,
  R_BRACE,
  COMMA,
  COLON,
  STRING,
  NUMBER,
  UNKNOWN,
  EOF,

  PERFORMANCES("performances"),
  PERFORMANCE("performance"),
  REACTIVE_PERFORMANCES("reactive-performances");

  public final String value;
  
  TokenType() {
    this(null);
  }
  
  TokenType(String value) {
    this.value = value;
  }

}
