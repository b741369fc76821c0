/*
 * Collects log lines in a static buffer and echoes each one to the Android debug log under the tag
 * "XMGame". The buffer can be written to log.txt in the app's files directory, or shown in a
 * dialog whose copy button puts its text on the clipboard. Add creates the buffer on first use;
 * Clear drops it, so the next Add starts a fresh log. Save and Show use whatever the buffer holds
 * when they are called.
 */
package com.xm.game.log;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.xm.dragonflight.mi.GameApplication;
import com.xm.game.XMGame;
import com.xm.game.load.LogoXMActivity;

import java.io.FileWriter;
import java.io.IOException;

public class XMLog {
	static StringBuffer m_Log=null;
	static Activity m_Activity;
	public static void Add(String log)
	{
		if(m_Log==null)
		{
			m_Log=new StringBuffer();
		}
		m_Log.append(log);
		m_Log.append("\n");
		Log.d("XMGame",log);
	}
	public static void Clear()
	{
		m_Log=null;
	}
	public static void Save()
	{
		try
		{
			// FileWriter is opened without the append flag, so each Save replaces the previous
			// log.txt.
			FileWriter fw=new FileWriter(GameApplication.getInstance().getFilesDir().getAbsolutePath()+"/log.txt");
			try
			{
				// Before any Add or after Clear there is no log: the file is left empty.
				if(fw!=null && m_Log!=null)
				{
					fw.write(m_Log.toString());
				}
				fw.flush();
			}
			finally
			{
				fw.close();
			}
		}
		catch (IOException ee)
		{
			Log.d("XMGame",ee.toString());
		}
	}
	public static void Show()
	{
		// The game activity wins when both exist; with neither, no dialog is shown.
		if(XMGame.mXMGame!=null)
			m_Activity=XMGame.mXMGame;
		else
		{
			if(LogoXMActivity.me==null)
				return;
			m_Activity=LogoXMActivity.me;
		}
		m_Activity.runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
      			// AlertDialog has to be built and shown on the UI thread, so Show can be called
      			// from any thread.
      			new AlertDialog.Builder(m_Activity).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener(){
      				public void onClick(DialogInterface dialog, int which) {
      					
      				}
      				}).setPositiveButton(android.R.string.copy, new DialogInterface.OnClickListener()
      				{
      					@SuppressLint("NewApi")
						public void onClick(DialogInterface dialog, int which)
      					{
      						ClipboardManager copy=(ClipboardManager)m_Activity.getSystemService(Context.CLIPBOARD_SERVICE);  
      						copy.setText(m_Log);
      						dialog.dismiss();
      					}
      				}).setMessage(m_Log).show();
            }
        });
	}
}
