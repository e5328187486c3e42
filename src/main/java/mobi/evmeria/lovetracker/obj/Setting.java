/*
 * Holds the display state of one settings row: an int title id, a subtitle, whether the row has a
 * check box and whether it is checked, and two red-dot flags. The two-argument constructor leaves
 * hasCheck false. The three-argument constructor turns hasCheck on and stores the given checked
 * state. Every field is a plain mutable value with no validation.
 */
package mobi.evmeria.lovetracker.obj;

public class Setting {
    private int titleId;
    private String subTitle = "";
    private boolean hasCheck = false;
    private boolean isCheck = false;
    private boolean hasRedDot = false;
    private boolean hasSeenRedDot = false;

    public Setting(int titleId, String subTitle) {
        setTitleId(titleId);
        setSubTitle(subTitle);
    }

    /**
     * This is the only constructor that sets hasCheck to true; rows built the other way keep it
     * false unless setHasCheck is called later.
     */
    public Setting(int titleId, String subTitle, boolean isCheck) {
        setTitleId(titleId);
        setSubTitle(subTitle);
        setHasCheck(true);
        setCheck(isCheck);
    }

    public int getTitleId() {
        return titleId;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public String getSubTitle() {
        // Concatenation turns a null subTitle into the text "null".
        return subTitle + "";
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public boolean isHasCheck() {
        return hasCheck;
    }

    public void setHasCheck(boolean hasCheck) {
        this.hasCheck = hasCheck;
    }

    public boolean isHasRedDot() {
        return hasRedDot;
    }

    public void setHasRedDot(boolean hasRedDot) {
        this.hasRedDot = hasRedDot;
    }

    public boolean isHasSeenRedDot() {
        return hasSeenRedDot;
    }

    public void setHasSeenRedDot(boolean hasSeenRedDot) {
        this.hasSeenRedDot = hasSeenRedDot;
    }
}
