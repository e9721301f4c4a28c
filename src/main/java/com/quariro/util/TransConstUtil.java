/*
 * Collects into a list the values of a class's declared fields whose names start with a prefix, in
 * getDeclaredFields order.
 */
package com.quariro.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TransConstUtil {
    public static List<Object> transConstToList(Class cls,String fieldNamePrefix) {
        Field[] flds = cls.getDeclaredFields();
        List<Object> ls = new ArrayList<Object>();
        for(int i=0;i<flds.length;i++) {
            Field fld=flds[i];
            String fn=fld.getName();
            if(fn.startsWith(fieldNamePrefix)) {
                try {
                    // The field name is passed as the target object, which Field.get ignores only
                    // for static fields. Exceptions are printed and that field is skipped.
                    Object fval=fld.get(fn);
                    ls.add(fval);
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return ls;
    }
}
