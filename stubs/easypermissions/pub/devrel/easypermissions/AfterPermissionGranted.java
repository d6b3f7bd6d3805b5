package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stands in for EasyPermissions' AfterPermissionGranted (pub.devrel.easypermissions): marks a method
 * without parameters that EasyPermissions.onRequestPermissionsResult runs when every permission of
 * request value() was granted.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
