package com.alibaba.android.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * @function: 向上追查父类的Field
 */
public class SuperClassReflectionUtils {



    /**
         * 循环向上转型, 获取对象的 DeclaredMethod
         * @param object : 子类对象
         * @param methodName : 父类中的方法名
         * @param parameterTypes : 父类中的方法参数类型
         * @return 父类中的方法对象
         */

        public static Method getDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes){
            Method method = null ;

            // Walks from the runtime class up to, but never including, Object; methods declared
            // only on Object are never found.
            for(Class<?> clazz = object.getClass() ; clazz != Object.class ; clazz = clazz.getSuperclass()) {
                try {
                    // A lookup failure is expected at each level and must be swallowed so the loop
                    // can move to the superclass.
                    method = clazz.getDeclaredMethod(methodName, parameterTypes) ;
                    return method ;
                } catch (Exception e) {
                    //这里甚么都不要做！并且这里的异常必须这样写，不能抛出去。
                    //如果这里的异常打印或者往外抛，则就不会执行clazz = clazz.getSuperclass(),最后就不会进入到父类中了
                }
            }

            return null;
        }

        /**
         * 直接调用对象方法, 而忽略修饰符(private, protected, default)
         * @param object : 子类对象
         * @param methodName : 父类中的方法名
         * @param parameterTypes : 父类中的方法参数类型
         * @param parameters : 父类中的方法参数
         * @return 父类中方法的执行结果
         */
        public static Object invokeMethod(Object object, String methodName, Class<?>[] parameterTypes,
                                          Object[] parameters){
            //根据 对象、方法名和对应的方法参数 通过反射 调用上面的方法获取 Method 对象
            Method method = getDeclaredMethod(object, methodName, parameterTypes) ;

            //抑制Java对方法进行检查,主要是针对私有方法而言
            if(method != null){
                // Failures are printed and the call returns null, indistinguishable from a method
                // that returned null or was not found.
                try {
                    method.setAccessible(true);
                    return method.invoke(object, parameters);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            return null ;
        }


        /**
         * 循环向上转型, 获取对象的 DeclaredField
         * @param object : 子类对象
         * @param fieldName : 父类中的属性名
         * @return 父类中的属性对象
         */

        public static Field getDeclaredField(Object object, String fieldName){
            Field field = null ;

            Class<?> clazz = object.getClass() ;

            // Stops before Object, returning null if no class in the chain declares the field; the
            // first, most derived match wins, so shadowed parent fields are unreachable.
            for(; clazz != Object.class ; clazz = clazz.getSuperclass()) {
                try {
                    field = clazz.getDeclaredField(fieldName) ;
                    return field ;
                } catch (Exception e) {
                    //这里甚么都不要做！并且这里的异常必须这样写，不能抛出去。
                    //如果这里的异常打印或者往外抛，则就不会执行clazz = clazz.getSuperclass(),最后就不会进入到父类中了
                }
            }

            return null;
        }
        /**
         * 直接设置对象属性值, 忽略 private/protected 修饰符, 也不经过 setter
         * @param object : 子类对象
         * @param fieldName : 父类中的属性名
         * @param value : 将要设置的值
         */

        public static void setFieldValue(Object object, String fieldName, Object value){
            //根据 对象和属性名通过反射 调用上面的方法获取 Field对象
            Field field = getDeclaredField(object, fieldName) ;

            //抑制Java对其的检查
            if (field == null) {
                return;
            }
            field.setAccessible(true);

            // The field from getDeclaredField is null when the name is absent, in which case
            // nothing is set.
            try {
                //将 object 中 field 所表示的值 设置为 value
                field.set(object, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        /**
         * 直接读取对象的属性值, 忽略 private/protected 修饰符, 也不经过 getter
         * @param object : 子类对象
         * @param fieldName : 父类中的属性名
         * @return : 父类中的属性值
         */

        public static Object getFieldValue(Object object, String fieldName){
            //根据 对象和属性名通过反射 调用上面的方法获取 Field对象
            Field field = getDeclaredField(object, fieldName) ;

            //抑制Java对其的检查
            if (field == null) {
                return null;
            }
            field.setAccessible(true);

            // Any read failure is printed and reported as null, the same as a field holding null.
            try {
                //获取 object 中 field 所代表的属性值
                return field.get(object);

            } catch(Exception e) {
                e.printStackTrace();
            }

            return null;
        }

    }
