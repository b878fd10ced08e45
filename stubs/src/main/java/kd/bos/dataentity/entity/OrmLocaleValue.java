// Stand-in for the Kingdee platform type kd.bos.dataentity.entity.OrmLocaleValue: a LocaleString read from the store.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {

    public OrmLocaleValue(String value) {
        super(value);
    }
}
