/*
 * Defines the users table with username, password and status columns; its receive, init and
 * disconnect hooks are empty.
 */
package assistant.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TableUser extends TableCreator
{
    public static final String Key_LoginStatus = "status";
    public static final String Key_Password = "password";
    public static final String Key_UserName = "username";
    /**
     * This field hides the parent's mTableName; both hold "users", since the same literal is
     * passed to super.
     */
    public final String mTableName = "users";
    public static Uri URI;

    public TableUser(Context cont)
    {
        super(cont, "users");
        // The static URI stays null until an instance exists.
        URI = Uri.parse(ProviderURI + "?table=" + mTableName);
    }

    @Override
    public void Init()
    {

    }

    @Override
    public void buildFields()
    {
        appendField(Key_UserName);
        appendField(Key_Password);
        appendField(Key_LoginStatus);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {

    }

    @Override
    public void onDisconneted()
    {

    }
}
