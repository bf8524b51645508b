/*
 * Holds sync settings built through SyncOptionsBuilder: an enabled flag, a verbose flag and a Gson
 * instance. The builder has no setter for enabled, so built options start disabled, and setEnabled
 * on the built object is the only way to turn them on.
 */
package de.mirorix.api;

import com.google.gson.Gson;

public class SyncOptions {

  /**
   * Copies the builder's values, so later builder changes don't affect this object; gson stays
   * null unless setGson was called.
   */
  protected SyncOptions(SyncOptionsBuilder builder) {
    this.enabled = builder.enabled;
    this.verbose = builder.verbose;
    this.gson = builder.gson;
  }

  private boolean    enabled;
  private boolean    verbose;
  private Gson gson;

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isVerbose() {
    return verbose;
  }

  public Gson getGson() {
    return gson;
  }

  public static SyncOptionsBuilder newBuilder() {
    return new SyncOptionsBuilder();
  }

  public static class SyncOptionsBuilder {

    private boolean    enabled;
    private boolean    verbose;
    private Gson gson;

    public SyncOptionsBuilder() {
      this.enabled = false;
      this.verbose = false;
    }

    public SyncOptionsBuilder setVerbose(boolean verbose) {
      this.verbose = verbose;
      return this;
    }

    public SyncOptionsBuilder setGson(Gson gson) {
      this.gson = gson;
      return this;
    }
    
    public SyncOptions build() {
      return new SyncOptions(this);
    }
  }
}
