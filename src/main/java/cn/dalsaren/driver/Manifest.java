/*
 * Holds permission name strings as constants: one for receiving the push service and one for the
 * location service.
 */
package cn.dalsaren.driver;

/**
 * @description 应用程序权限声明 
 *
 */
public final class Manifest {
    public static final class permission {
        /**
         * @description 接收推送服务的权限
         */
        public static final String driver="getui.permission.GetuiService.cn.dalsaren.driver";
        public static final java.lang.String BAIDU_LOCATION_SERVICE ="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
