// Stand-in for the Kingdee platform type kd.bos.dataentity.entity.ILocaleString: a multi-language text.
package kd.bos.dataentity.entity;

public interface ILocaleString {
    void setLocaleValue_zh_CN(String value);

    String getLocaleValue();
}
