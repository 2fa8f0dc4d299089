/*
 * Displays a given text in a dialog with one button that closes it. The three-argument constructor
 * stores the text, and onCreate copies it into the view, so the text must be set before the dialog
 * is first shown.
 */
package braverix.reaxium_access_control.modules.attendance.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.dialog.T4SSDialog;

public class LoggerDialog extends T4SSDialog implements DialogInterface.OnShowListener
{
	
	private TextView texto;
	private Button   cerrar;
	
	private String textoAMostrar;

	public LoggerDialog(android.content.Context context) 
	{
		// This constructor stores no text, so the message view is given a null value in onCreate.
		super(context);
	}

	public LoggerDialog(android.content.Context context, int themeResId, String string)
	{
		super(context, themeResId);
		this.textoAMostrar = string;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logger_dialog);
		
		texto = (TextView) findViewById(R.id.texto);
		texto.setText(textoAMostrar);
		
		cerrar = (Button) findViewById(R.id.cerrar);
		cerrar.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				dismiss();
			}
		});
	}

	@Override
	public void onShow(DialogInterface dialog) {}

}
