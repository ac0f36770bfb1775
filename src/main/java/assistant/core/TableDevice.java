/*
 * Defines the devices table with six untyped columns and listens for broadcasts on
 * "assistant.core.devices", whose receive and disconnect hooks do nothing.
 */
package assistant.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TableDevice extends TableCreator
{
    public static final String name = "devices";
    public static Uri URI;
    public TableDevice(Context cont)
    {
        super(cont, name);

        // URI is static and stays null until the first instance is built; each new instance
        // overwrites it.
        URI = Uri.parse(ProviderURI + "?table=" + name);
    }

    @Override
    public void Init()
    {

    }

    @Override
    public void buildFields()
    {
        appendField("address");
        appendField("loggin_name");
        appendField("password");
        appendField("state");
        appendField("type");
        appendField("checksum");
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
