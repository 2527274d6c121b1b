/*
 * Main menu that opens each section screen and, on start, fetches per-section counts from a SOAP
 * service and appends them to the button labels. onCreate builds a MenuLer from the session user's
 * credentials and the company login from SistemaConfig, then starts AsyncCallWS. MenuWebService
 * runs in the background and overwrites that same menuLer with the service's reply, which
 * onPostExecute then reads on the UI thread.
 */
package br.com.priravia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import br.com.dao.SessionRepository;
import br.com.daldeto.MenuLer;
import br.com.daldeto.SistemaConfig;
import br.com.daldeto.Usuario;
import br.com.daldeto.WebServiceConfig;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Menu extends Activity {
	String TAG = "Response";
	Button btTarefas;
	Button btProf;
	Button btCoord;
	Button btFalta;
	Button btMural;
	String resposta;
	MenuLer menuLer;
	Usuario usuario;
	SistemaConfig sistemaConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		//dados do Usuario
		SessionRepository sessao = new SessionRepository();
		usuario = sessao.getUsuario();

		sistemaConfig = new SistemaConfig();
		
		menuLer = new MenuLer();
		// Username, password and company go in the request; the reply is written back into this
		// same object.
		menuLer.Usuario = usuario.Username;
		menuLer.Senha = usuario.Password;
		menuLer.Empresa = sistemaConfig.LoginEmpresa;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		
		btTarefas = (Button) findViewById(R.id.menu_tarefa);
		btProf = (Button) findViewById(R.id.menu_prof);
		btCoord = (Button) findViewById(R.id.menu_coordenacao);
		btFalta = (Button) findViewById(R.id.menu_faltas);
		btMural = (Button) findViewById(R.id.menu_mural);

		AsyncCallWS task = new AsyncCallWS();
		// Runs once per onCreate, and each run appends a count to every button label.
		task.execute();
	}

	public void onClickTarefasLembretes(View v) {
		Intent intent = new Intent(this, Tarefa.class);
		// Every section screen is started with request code 1.
		startActivityForResult(intent, 1);	
	}

	public void onClickMensagensProfessor(View v) {
		
		Intent intent = new Intent(this, MensagensProfessor.class);
		startActivityForResult(intent, 1);
	}

	public void onClickMensagensCoordenacao(View v) {
		
		Intent intent = new Intent(this, MensagensCoordenacao.class);
		startActivityForResult(intent, 1);
	}

	public void onClickMensagensDirecao(View v) {
		
		Intent intent = new Intent(this, MensagensDirecao.class);
		startActivityForResult(intent, 1);
	}

	public void onClickNotificacaoFaltas(View v) {
		
		Intent intent = new Intent(this, NotificacaoFaltas.class);
		startActivityForResult(intent, 1);
	}

	public void onClickMural(View v) {
		
		Intent intent = new Intent(this, MuralAcademico.class);
		startActivityForResult(intent, 1);
	}

	public void onClickConfiguracoesApp(View v) {
		
		Intent intent = new Intent(this, ConfiguracoesApp.class);
		startActivityForResult(intent, 1);
	}

	public void MenuWebService() {

		WebServiceConfig wsConfig = new WebServiceConfig();

		SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getMensagemMenuLerMethod());
		PropertyInfo pi = new PropertyInfo();
		pi.setName("MenuLer");
		pi.setValue(menuLer);
		pi.setType(menuLer.getClass());

		request.addProperty(pi);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		envelope.addMapping(wsConfig.getNamespace(), MenuLer.class.getSimpleName(), MenuLer.class);

		HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());

		
		try {
			transport.call(wsConfig.getMensagemMenuLerAction(), envelope);
			SoapObject response = (SoapObject) envelope.getResponse();

            // Fields are read by position, not by name, so properties 0 to 7 must arrive in this
            // order: user, password, company, then the counts for tasks, teacher messages,
            // coordination messages, absences and mural.
            menuLer.Usuario = response.getProperty(0).toString();
            menuLer.Senha = response.getProperty(1).toString();
            menuLer.Empresa = response.getProperty(2).toString();
            menuLer.MensTarefas = response.getProperty(3).toString();
            menuLer.MensProf = response.getProperty(4).toString();
            menuLer.MensCoord = response.getProperty(5).toString();
            menuLer.NotifFalta = response.getProperty(6).toString();
            menuLer.Mural = response.getProperty(7).toString();
            

 			resposta = menuLer.Usuario + menuLer.Empresa;
		} catch (Exception e) {
			// On failure, the menuLer fields not yet read keep their earlier values; onPostExecute
			// still runs and appends whatever they hold.
			resposta = e.getMessage() + "FALHOU";
			e.printStackTrace();
		}
	}

	// ASYNC TASK
	private class AsyncCallWS extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			Log.i(TAG, "doInBackground");
			MenuWebService();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.i(TAG, "onPostExecute");
			// Each count is appended after a space to the label currently on the button: a label L
			// with count 3 becomes L 3.
			String sTarefa = btTarefas.getText().toString();
			String sProf = btProf.getText().toString();
			String sCoord = btCoord.getText().toString();
			String sFalta = btFalta.getText().toString();
			String sMural = btMural.getText().toString();
			btTarefas.setText(sTarefa +" " + menuLer.MensTarefas);
			btProf.setText(sProf +" " + menuLer.MensProf);
			btCoord.setText(sCoord +" " + menuLer.MensCoord);
			btFalta.setText(sFalta +" " + menuLer.NotifFalta);
			btMural.setText(sMural +" " + menuLer.Mural);
		}

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute");
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			Log.i(TAG, "onProgressUpdate");
		}
	}

}
