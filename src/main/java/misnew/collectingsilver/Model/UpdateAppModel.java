/*
 * The reply to an update check: whether a newer version exists, its version name, its release
 * notes and the package URL. UpgradeDialog shows the name and notes and downloads the package from
 * the URL.
 */
package misnew.collectingsilver.Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Jackson skips any JSON properties that have no field here, so extra fields in the reply do not
 * make deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateAppModel {
    private int updateFlag;//1:有新版本
    private String versionName;
    private String updateContent;//更新内容
    private String downloadUrl;//安装包地址

    public int getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
