package com.tmall.campus.utils

import java.lang.reflect.InvocationTargetException

object BaseReflectionUtils {
    /**
     * 创建对象
     *
     * @param clazz      要创建的类
     * @param argsClass  参数类型数组
     * @param args       参数数组
     * @return 创建的对象
     */
    @Throws(Throwable::class)
    fun <T> newInstance(
        clazz: Class<T>,
        argsClass: Array<Class<*>>,
        args: Array<Any>?
    ): T {
        // Only public constructors with exactly these parameter types match; otherwise
        // NoSuchMethodException is thrown.
        return clazz.getConstructor(*argsClass)
            .apply { isAccessible = true }
            .newInstance(*args.orEmpty())
    }

    /**
     * 创建对象
     *
     * @param className  类名
     * @param argsClass  参数类型数组
     * @param args       参数数组
     * @return 创建的对象
     */
    @Throws(Throwable::class)
    fun <T> newInstance(
        className: String,
        argsClass: Array<Class<*>>?,
        args: Array<Any>?
    ): T? {
        return newInstance(className, null, argsClass, args)
    }

    /**
     * 创建对象
     *
     * @param className    类名
     * @param classLoader  类加载器
     * @param argsClass    参数类型数组
     * @param args         参数数组
     * @return 创建的对象
     */
    @Throws(Throwable::class)
    fun <T> newInstance(
        className: String,
        classLoader: ClassLoader?,
        argsClass: Array<Class<*>>?,
        args: Array<Any>?
    ): T {
        // A null loader goes through Class.forName, which uses this class's own loader and runs
        // the class's static initializers.
        val clazz = if (classLoader == null) {
            Class.forName(className) as Class<T>
        } else {
            classLoader.loadClass(className) as Class<T>
        }
        return newInstance(
            clazz,
            argsClass ?: emptyArray(),
            args
        )
    }

    /**
     * 创建对象
     *
     * @param clazz      要创建的类
     * @param argsClass  参数类型数组
     * @param args       参数数组
     * @return 创建的对象
     */
    fun <T> newInstanceNoThrow(
        clazz: Class<T>,
        argsClass: Array<Class<*>>,
        args: Array<Any>?
    ): T? {
        // Every Throwable, including errors from the constructor, is printed and turned into null.
        return try {
            newInstance(
                clazz,
                argsClass,
                args
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 创建对象
     *
     * @param className  类名
     * @param argsClass  参数类型数组
     * @param args       参数数组
     * @return 创建的对象
     */
    fun <T> newInstanceNoThrow(
        className: String, argsClass: Array<Class<*>>?, args: Array<Any>?
    ): T? {
        return newInstanceNoThrow(
            className,
            null,
            argsClass,
            args
        )
    }

    /**
     * 创建对象
     *
     * @param className    类名
     * @param classLoader  类加载器
     * @param argsClass    参数类型数组
     * @param args         参数数组
     * @return 创建的对象
     */
    fun <T> newInstanceNoThrow(
        className: String,
        classLoader: ClassLoader?,
        argsClass: Array<Class<*>>?,
        args: Array<Any>?
    ): T? {
        // Only ClassNotFoundException is caught here; failures during construction already become
        // null in the overload called below.
        try {
            val clazz = if (classLoader == null) {
                Class.forName(className) as Class<T>
            } else {
                classLoader.loadClass(className) as Class<T>
            }
            return newInstanceNoThrow(
                clazz,
                argsClass ?: emptyArray(),
                args
            )
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 执行类的静态方法
     *
     * @param className   类名
     * @param methodName  方法名
     * @param argsClass   参数列表
     * @param args        参数
     * @return 方法的返回值
     */
    @Throws(Throwable::class)
    fun <T> invoke(
        className: String,
        methodName: String,
        argsClass: Array<Class<*>>,
        args: Array<Any>?
    ): T {
        return invoke(className, null, methodName, argsClass, args)
    }

    /**
     * 执行类的静态方法
     *
     * @param className    类名
     * @param classLoader  类加载器
     * @param methodName   方法名
     * @param argsClass    参数列表
     * @param args         参数数组
     * @return 方法的返回值
     */
    @Throws(Throwable::class)
    fun <T> invoke(
        className: String,
        classLoader: ClassLoader?,
        methodName: String,
        argsClass: Array<Class<*>>,
        args: Array<Any>?
    ): T {
        val clazz = if (classLoader == null) {
            Class.forName(className)
        } else {
            classLoader.loadClass(className)
        }
        // A null instance makes this a static-method call.
        return invoke(null, clazz, methodName, argsClass, args)
    }

    /**
     * 执行类的静态方法
     *
     * @param className    类名
     * @param methodName   方法名
     * @param argsClass    参数列表
     * @param args         参数
     * @return 方法的返回值
     */
    fun <T> invokeNoThrow(
        className: String, methodName: String,
        argsClass: Array<Class<*>>, args: Array<Any>?
    ): T? {
        return invokeNoThrow(
            className,
            null,
            methodName,
            argsClass,
            args
        )
    }

    /**
     * 执行类的静态方法
     *
     * @param className    类名
     * @param classLoader  类加载器
     * @param methodName   方法名
     * @param argsClass    参数列表
     * @param args         参数
     * @return 方法的返回值
     */
    fun <T> invokeNoThrow(
        className: String,
        classLoader: ClassLoader?,
        methodName: String,
        argsClass: Array<Class<*>>,
        args: Array<Any>?
    ): T? {
        return try {
            invoke(
                className,
                classLoader,
                methodName,
                argsClass,
                args
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 执行类的非静态方法
     *
     * @param instance    对象实例
     * @param methodName  方法名
     * @param argsClass   参数列表
     * @param args        参数
     * @return 方法的返回值
     */
    fun <T> invokeNoThrow(
        instance: Any, methodName: String,
        argsClass: Array<Class<*>>, args: Array<Any>?
    ): T? {
        // This also swallows exceptions thrown by the invoked method itself.
        return try {
            invoke(
                instance,
                methodName,
                argsClass,
                args
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 执行类的非静态方法
     *
     * @param instance    对象实例
     * @param methodName  方法名
     * @param argsClass   参数列表
     * @param args        参数
     * @return 方法的返回值
     */
    @Throws(Throwable::class)
    fun <T> invoke(
        instance: Any, methodName: String,
        argsClass: Array<Class<*>>, args: Array<Any>?
    ): T? {
        // Lookup starts at the runtime class, so a method declared in a subclass is found before
        // one in a superclass.
        return invoke(
            instance,
            instance.javaClass,
            methodName,
            argsClass,
            args
        )
    }

    /**
     * 执行类的方法(包括父类)
     *
     * @param instance      对象实例
     * @param instanceClass 类的对象
     * @param methodName    方法名
     * @param argsClass     参数列表
     * @param args          参数
     * @return 方法的返回值
     */
    @Throws(Throwable::class)
    fun <T> invoke(
        instance: Any?,
        instanceClass: Class<*>,
        methodName: String?,
        argsClass: Array<Class<*>>,
        args: Array<Any>?
    ): T {
        // The unchecked cast to T is erased, so a wrong T only fails where the caller uses the
        // result.
        return try {
            // getDeclaredMethod sees private members but only of this one class, hence the manual
            // walk up the hierarchy.
            instanceClass.getDeclaredMethod(methodName, *argsClass)
                .apply { isAccessible = true }
                .invoke(instance, *args.orEmpty()) as T
        } catch (e: NoSuchMethodException) {
            // Recursion stops after the root class; the exception that surfaces is the one thrown
            // for the topmost class.
            if (null != instanceClass.superclass) {
                return invoke(
                    instance,
                    instanceClass.superclass,
                    methodName,
                    argsClass,
                    args
                )
            }
            throw e
        } catch (e: InvocationTargetException) {
            // Unwrapped so callers see the invoked method's own exception rather than the
            // reflection wrapper.
            throw e.targetException
        }
    }

    /**
     * 获取类的非静态属性(包括父类)
     *
     * @param instance   类的实例
     * @param fieldName  属性名
     * @return 目标属性
     */
    @Throws(Throwable::class)
    fun <T> getField(instance: Any, fieldName: String?): T {
        return getField<T>(
            instance,
            instance.javaClass,
            fieldName
        )
    }

    /**
     * 获取类的属性(包括父类)
     *
     * @param instance      类的实例
     * @param instanceClass 类的对象
     * @param fieldName     属性名
     * @return 目标属性
     */
    @Throws(Throwable::class)
    fun <T> getField(
        instance: Any?,
        instanceClass: Class<*>,
        fieldName: String?
    ): T {
        try {
            // The first class in the chain declaring fieldName wins, so a subclass field shadows a
            // same-named superclass field.
            return instanceClass.getDeclaredField(fieldName).let {
                it.isAccessible = true
                // With a null instance this reads a static field.
                it[instance] as T
            }
        } catch (e: NoSuchFieldException) {
            if (null != instanceClass.superclass) {
                return getField(instance, instanceClass.superclass, fieldName)
            }
            throw e
        }
    }

    /**
     * 设置类的非静态(包括父类)属性
     *
     * @param instance   类的实例
     * @param fieldName  属性名
     * @param value      属性值
     */
    @Throws(Throwable::class)
    fun setField(instance: Any, fieldName: String?, value: Any?) {
        setField(
            instance,
            instance.javaClass,
            fieldName,
            value
        )
    }

    /**
     * 设置类的(包括父类)属性
     *
     * @param instance      类的实例
     * @param instanceClass 类的对象
     * @param fieldName     属性名
     * @param value         属性值
     */
    @Throws(Throwable::class)
    fun setField(
        instance: Any?,
        instanceClass: Class<*>,
        fieldName: String?,
        value: Any?
    ) {
        // Same lookup as getField: the nearest declaring class wins, and a null instance writes a
        // static field.
        try {
            instanceClass.getDeclaredField(fieldName)
                .also { it.isAccessible = true }
                .set(instance, value)
        } catch (e: NoSuchFieldException) {
            if (null != instanceClass.superclass) {
                setField(
                    instance, instanceClass.superclass, fieldName, value
                )
            } else {
                // Only reached at the root class, so the field exists nowhere in the hierarchy.
                throw e
            }
        }
    }
}
