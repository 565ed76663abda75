// Stand-in for the DinamicX card renderer: a card template (name, version, download URL).
package com.taobao.android.dinamicx.template.download;

public class DXTemplateItem {
    public String name;
    public long version;
    public String templateUrl;

    public DXTemplateItem() {
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getVersion() { return version; }
    public void setVersion(long version) { this.version = version; }
    public String getTemplateUrl() { return templateUrl; }
    public void setTemplateUrl(String templateUrl) { this.templateUrl = templateUrl; }

    /** name_version, the key templates are cached under. */
    public String getIdentifier() {
        return name + "_" + version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DXTemplateItem)) return false;
        DXTemplateItem t = (DXTemplateItem) o;
        return version == t.version && java.util.Objects.equals(name, t.name);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(name, version);
    }

    @Override
    public String toString() {
        return "DXTemplateItem{" + getIdentifier() + ", " + templateUrl + "}";
    }
}
