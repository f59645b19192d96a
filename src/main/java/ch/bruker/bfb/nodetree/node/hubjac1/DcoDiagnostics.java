/*
 * Read-only holder for six clock diagnostic values. They are set once in the constructor, with no
 * checks or conversion.
 */
package ch.bruker.bfb.nodetree.node.hubjac1;

import java.io.Serializable;

public class DcoDiagnostics
implements Serializable {

  private static final long serialVersionUID = -2697936806958464973L;

  
  
  public final int mod;
  public final int dco;
  public final int dcoRsel;
  public final int refoHz;
  public final int dcoHz;
  public final boolean isClockCalibrated;

  /**
   * Values are stored exactly as passed; any range rules must be enforced by whoever builds the
   * object.
   */
  public DcoDiagnostics(
      int mod,
      int dco,
      int dcoRsel,
      int refoHz,
      int dcoHz,
      boolean isClockCalibrated) {
    super();
    this.mod = mod;
    this.dco = dco;
    this.dcoRsel = dcoRsel;
    this.refoHz = refoHz;
    this.dcoHz = dcoHz;
    this.isClockCalibrated = isClockCalibrated;
  }
}
