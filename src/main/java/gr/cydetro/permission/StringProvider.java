/*
 * Text lookup for the permission dialog; each key's enum name is also its resource and bundle key.
 */
package gr.cydetro.permission;

public interface StringProvider {
    enum StringKey {
        permission_button_cancel, permission_button_ok, permission_message_permission_denied
    }
    String getString(StringKey stringKey);
}
