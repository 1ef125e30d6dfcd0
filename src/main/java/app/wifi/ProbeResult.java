/*
 * Holds the outcome of a check: a pass flag fixed at construction and an optional message, which
 * stays null until setMessage is called.
 */
package app.wifi;

public class ProbeResult {
  private boolean ok;
  private String message;

  public ProbeResult(boolean ok) {
    this.ok = ok;
  }

  public String getMessage() {
    return message;
  }

  public boolean isOk() {
    return ok;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
