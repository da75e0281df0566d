/*
 * Holds one chapter record, with an id, a title, the content and the chapter number kept as a
 * string. Its getters and setters read and write these fields directly, with no checks.
 */
package lanrilio.offline.truyen.ngontinh.truytimkyuc;

public class Story {
    public Integer getIntID() {
        return intID;
    }

    public void setIntID(Integer intID) {
        this.intID = intID;
    }

    public String getStrTitle() {
        return strTitle;
    }

    public void setStrTitle(String strTitle) {
        this.strTitle = strTitle;
    }

    public String getStrContent() {
        return strContent;
    }

    public void setStrContent(String strContent) {
        this.strContent = strContent;
    }

    public String getStrChapterNum() {
        return strChapterNum;
    }

    public void setStrChapterNum(String strChapterNum) {
        this.strChapterNum = strChapterNum;
    }

    private Integer intID;
    private String strTitle;
    private String strContent;
    private String strChapterNum;

    /**
     * Fills all four fields at once. The no-argument constructor below leaves them all null for
     * the setters to fill.
     */
    public Story(Integer intID, String strTitle, String strContent, String strChapterNum) {
        this.intID = intID;
        this.strTitle = strTitle;
        this.strContent = strContent;
        this.strChapterNum = strChapterNum;
    }

    public Story(){}
}
