package com.sollario.reader_sdk.component.object.config;


public class PSConfigGenericReaderSettings implements java.io.Serializable {
    protected int autoHideNavBars = -999;
    protected boolean broadsheet = true;
    protected boolean dpsOnLaunch;
    protected boolean navbarOverlayMode;

    public int getAutoHideNavBars() { return autoHideNavBars; }
    public void setAutoHideNavBars(int v) { this.autoHideNavBars = v; }
    public boolean getBroadsheet() { return broadsheet; }
    public void setBroadsheet(boolean v) { this.broadsheet = v; }
    public boolean getDpsOnLaunch() { return dpsOnLaunch; }
    public void setDpsOnLaunch(boolean v) { this.dpsOnLaunch = v; }
    public boolean getNavbarOverlayMode() { return navbarOverlayMode; }
    public void setNavbarOverlayMode(boolean v) { this.navbarOverlayMode = v; }

}
