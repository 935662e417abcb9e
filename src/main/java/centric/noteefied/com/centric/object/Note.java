/*
 * Holds one page of a note template as delivered through Gson, with its HTML body, label, page
 * number and status. It can also append a script, taken from the app's string resources, to that
 * HTML.
 */
package centric.noteefied.com.centric.object;

import android.content.Context;

import centric.noteefied.com.centric.R;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Note implements Serializable {
    @SerializedName("status")
    private String status;
    @SerializedName("noteLabel")
    private String noteLabel;
    /**
     * The page number arrives and stays as a String, so any numeric use needs parsing first.
     */
    @SerializedName("pageNo")
    private String pageNo;
    @SerializedName("htmlContent")
    private String htmlContent;
    @SerializedName("noteTemplateId")
    private String noteTemplateId;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNoteLabel() {
        return noteLabel;
    }

    public void setNoteLabel(String noteLabel) {
        this.noteLabel = noteLabel;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public String getNoteTemplateId() {
        return noteTemplateId;
    }

    public void setNoteTemplateId(String noteTemplateId) {
        this.noteTemplateId = noteTemplateId;
    }

    /**
     * The script text is appended after the whole HTML. For example, <p>a</p> becomes <p>a</p>
     * followed by the script, past any closing tags. A null htmlContent makes the StringBuilder
     * constructor throw NullPointerException.
     */
    public static String addJavascript(String htmlContent, Context context) {
        return new StringBuilder(htmlContent).append(context.getString(R.string.visit_note_javascript)).toString();
    }
}
