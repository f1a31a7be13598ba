/*
 * Flattens an object's field values into one map keyed by field name, reading declared fields of
 * its class and each superclass by reflection. Nested objects are walked recursively under a
 * dotted prefix, and EnumConvertValue turns leaf values into strings.
 */
package com.pax.utilstools;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Description:反射关系包
 */
public class ReflectTools {
    /**
     * Description:获取对象各属性名与属性值的映射（包含父类属性，嵌套对象的属性名以"."连接）
     *
     * @param object 要读取属性的对象
     * @return 哈希表　KEY-变量名　VALUE-变量值 ;
     */
    public static HashMap<String, Object> getClassVarName(Object object) throws IllegalArgumentException, IllegalAccessException {
        return getClassVarName(object, "");
    }

    /**
     * varRoot prefixes every key, e.g. a field card holding an object whose field no is "123"
     * gives key card.no with value "123".
     */
    public static HashMap<String, Object> getClassVarName(Object object, String varRoot) throws IllegalArgumentException, IllegalAccessException {
        HashMap<String, Object> map = new HashMap<String, Object>();

        Class<?> cls = object.getClass();
        while (true) {
            Field[] field = cls.getDeclaredFields();
            for (int i = 0; i < field.length; i++) {
                field[i].setAccessible(true);

                EnumConvertValue evalue = null;
                try {
                    // 空指针直接跳过
                    if (field[i].get(object) == null) {
                        continue;
                    }
                    // 枚举型
                    if (field[i].get(object) instanceof Enum) {
                        map.put(varRoot + field[i].getName(), field[i].get(object));
                    }
                    // 类
                    else if (!field[i].get(object).getClass().getName().startsWith("java.lang") &&
                            !field[i].get(object).getClass().getName().startsWith("java.util") &&
                            !field[i].get(object).getClass().getName().equals("[B")) {// 真正类
                        // Values outside java.lang and java.util, other than byte[], are recursed
                        // into; arrays such as int[] have no declared fields and add no keys.
                        map.putAll(getClassVarName(field[i].get(object), varRoot + field[i].getName() + "."));
                    }
                    // java基本类型、列表或字节数组
                    else {
                        // A runtime simple name EnumConvertValue does not list gives null, and the
                        // field is left out.
                        evalue = EnumConvertValue.getEnum(field[i].get(object).getClass().getSimpleName());
                    }
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                }

                if (evalue != null) {
                    try {
                        // A superclass field with the same name as a subclass field is put later
                        // and replaces it; byte arrays are stored as null.
                        map.put(varRoot + field[i].getName(), evalue.getValue(field[i].get(object)));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
            // CYCLE ALL SUPER CLASS TO FIND ITEM
            if (cls.getGenericSuperclass() == null) {
                break;
            }
            cls = cls.getSuperclass();
        }

        return map;
    }
}
