/*
 * Name and date of one PDF file, both held as strings for display.
 */
package com.zentarel.backup.restore.all.data.contactbackup.data;

/**
 * One PDF file as the saved-files list shows it.
 */
public class LocalPdfFile {
    private String fileName;
    private String fileDate;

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
}
