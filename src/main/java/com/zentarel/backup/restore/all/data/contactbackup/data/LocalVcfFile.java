/*
 * Name, date and contact count of one VCF backup file, all held as strings for display.
 */
package com.zentarel.backup.restore.all.data.contactbackup.data;

/**
 * One VCF backup file as the saved-files list shows it.
 */
public class LocalVcfFile {
    private String fileName;
    private String fileDate;
    /**
     * The contact count is kept as text, not as a number.
     */
    private String _Number_of_conatcts;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileDate() {
        return fileDate;
    }

    public void setFileDate(String fileDate) {
        this.fileDate = fileDate;
    }

    public String get_Number_of_conatcts() {
        return _Number_of_conatcts;
    }

    public void set_Number_of_conatcts(String _Number_of_conatcts) {
        this._Number_of_conatcts = _Number_of_conatcts;
    }
}
