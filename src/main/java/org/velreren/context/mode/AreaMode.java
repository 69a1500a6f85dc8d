/*
 * Holds one set of region and language flags: whether Taiwan mode is on, whether the IP is judged
 * Taiwanese or mainland, whether text is traditional, and the system language. Setting the Taiwan
 * flag through setAreaMode also derives the Mode value, so the two agree whenever the flag is
 * changed there.
 */
package org.velreren.context.mode;

public class AreaMode
{
    public enum Lang
    {
        CN, TW, HK, MO
    }

    public enum Mode
    {
        ZH, TW
    }

    private boolean isTaiwanMode = false;
    private boolean isTaiwanIP = false;
    /**
     * The defaults describe a mainland setup: mainland IP true, language CN and mode ZH.
     */
    private boolean isMainlandIP = true;
    private Lang sysLang = Lang.CN;
    private Mode mode = Mode.ZH;
    private boolean isTraditional = false;

    public boolean isTaiwanMode()
    {
        return isTaiwanMode;
    }

    public void setAreaMode(Boolean isTaiwanMode)
    {
        this.isTaiwanMode = isTaiwanMode;
        // Mode has no setter of its own and is derived here, e.g. true gives TW and false gives
        // ZH.
        mode = isTaiwanMode? Mode.TW : Mode.ZH;
    }

    public Mode getMode()
    {
        return mode;
    }

    public Lang getSysLang()
    {
        return sysLang;
    }

    public void setSysLang(Lang lang)
    {
        // A null language is ignored, so the previous value is kept.
        if(null != lang)
        {
            sysLang = lang;
        }
    }

    public boolean isTaiwanIP()
    {
        return isTaiwanIP;
    }

    public void setTaiwanIP(boolean isTaiwanIP)
    {
        this.isTaiwanIP = isTaiwanIP;
    }

    public boolean isMainlandIP()
    {
        return isMainlandIP;
    }

    public void setMainlandIP(boolean isMainlandIP)
    {
        this.isMainlandIP = isMainlandIP;
    }

    public boolean isTraditional()
    {
        return isTraditional;
    }

    public void setTraditional(boolean isTraditional)
    {
        this.isTraditional = isTraditional;
    }

    @Override
    public String toString()
    {
        return "{isTaiwanMode:" + isTaiwanMode + ", isTaiwanIP:" + isTaiwanIP + ", isMainlandIP:" + isMainlandIP +
                       ", isTraditional:" + isTraditional + ", sysLang:" + sysLang.name() + "}";
    }
}
