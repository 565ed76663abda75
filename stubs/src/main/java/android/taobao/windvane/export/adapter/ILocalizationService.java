// Stand-in for the WindVane SDK: the host's localised strings.
package android.taobao.windvane.export.adapter;

public interface ILocalizationService {
    String getLocalizedString(String key);
}
