/*
 * Shows one message taken from the session, with its title, text and list of replies, and lets the
 * user post a reply and mark or unmark the message as seen, all through SOAP calls. Each event
 * starts an AsyncCallWS with an operation name. doInBackground dispatches to the matching
 * WebService method, which leaves its result in respostaLista or in the outer respostaWS, and
 * onPostExecute then updates the UI. On load the replies are fetched and shown, and only then is
 * the seen state checked. After a reply is posted the list is fetched again.
 */
package br.com.priravia;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dao.SessionRepository;
import br.com.daldeto.Mensagem;
import br.com.daldeto.MensagemResposta;
import br.com.daldeto.Usuario;
import br.com.daldeto.WebServiceConfig;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MensagensProfessorResponder extends Activity {
	String TAG = "Response";
	/**
	 * Selects which web service call AsyncCallWS makes. It is handed to execute(), and each task
	 * keeps its own copy for onPostExecute.
	 */
	String execucao;
	Usuario usuario;
	Mensagem mensagem;
	/**
	 * The reply built by onClickTarefaResponder; setResponderWebService sends whatever this holds
	 * when the background task runs.
	 */
	MensagemResposta resposta;
	/**
	 * Set by each load to the list it fetched. The adapter keeps the list it was built with.
	 */
	List<MensagemResposta> respostaLista = new ArrayList<MensagemResposta>();
	
	ListView listView;
	TextView tv_texto;
	TextView tv_titulo;
	EditText etResposta;
	CheckBox cbVisto;
	
	
	/**
	 * Result text of the last status call, written by the WebService methods on the background
	 * thread. onPostExecute treats an empty value as success for setResponder and for the seen add
	 * and remove calls; anything else is the server's answer or the exception text. For
	 * VistoChecar the server answers S or N.
	 */
	String respostaWS = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//dados do Usuario
		SessionRepository sessao = new SessionRepository();
		usuario = sessao.getUsuario();
		
		// mensagem must be non-null: its Texto and Titulo fill the header below, and its Id is
		// sent by every web service call in this screen.
		mensagem = sessao.getMensagem();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mensagens_professor_responder);

		//Cabeçalho
		tv_texto = (TextView) findViewById(R.id.tv_mens_prof_responder_texto);
		tv_texto.setText(mensagem.Texto);
		tv_titulo = (TextView) findViewById(R.id.tv_mens_prof_responder_titulo);
		tv_titulo.setText(mensagem.Titulo);
		listView = (ListView) findViewById(R.id.lv_mens_prof_responder_lista);	
		
		etResposta = (EditText) findViewById(R.id.et_mens_prof_responder_texto);
		cbVisto = (CheckBox) findViewById(R.id.cb_mens_prof_resp_visto);
		
		
		AsyncCallWS task = new AsyncCallWS();
		execucao = "getResposta";
		// The first load; its onPostExecute chains the seen-state check, so the checkbox is only
		// synced after the list is shown.
		task.execute(execucao);		
		
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////
	//INICIO EVENTOS
	public void onClickTarefaResponder(View v) {
		// The shown rows stay in the adapter; the reload after posting sets the list it fetched and
		// the new adapter in populateListView binds to it.
		respostaLista = new ArrayList<MensagemResposta>();
		resposta = new MensagemResposta();

		resposta.IdMensagem = mensagem.Id;
		resposta.Id = 0;
		// Only IdMensagem and Texto carry data; Id 0 and the empty strings fill the rest of the
		// object sent as pResposta. The text box is not cleared after posting.
		resposta.Texto = etResposta.getText().toString();
		resposta.DataResposta = "";
		resposta.NomeParticipante = "";
		resposta.PerfilParticipante = "";
		AsyncCallWS task = new AsyncCallWS();
		
		execucao = "setResponder";
		task.execute(execucao);	
	}

	public void onCheckBoxVisto(View view) {

		AsyncCallWS task = new AsyncCallWS();
		// isChecked already holds the new state when the click handler runs, so a tick asks to add
		// the seen mark and an untick asks to remove it; onPostExecute flips the box back if the
		// call fails.
		if(cbVisto.isChecked()){
			execucao = "VistoAdicionar";
		} else{
			execucao = "VistoRemover";
		}
		task.execute(execucao);	
	}	

	//FIM EVENTOS
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	//ASYNC TASK
	//VAI FAZER TUDO EM SEGUNDO PLANO - PRECISA TER PARA CHAR A INTERFACE
	private class AsyncCallWS extends AsyncTask<String, Void, Void> {
		// Each task keeps its operation and its reply: the screen's fields change when another
		// task starts, and that task may run before this onPostExecute.
		String execucao;
		String respostaWS;

		@Override
		protected Void doInBackground(String... params) {
			Log.i(TAG, "doInBackground");
			// The name passed to execute() picks one call; an unknown name makes no call, and
			// onPostExecute then matches no branch and does nothing.
			execucao = params[0];
			// Cleared first so that a call which does not set it (getResposta, or VistoChecar
			// after an exception) leaves it empty rather than carrying an earlier task's reply.
			MensagensProfessorResponder.this.respostaWS ="";
			if(execucao.equals("getResposta")){
				getRespostaWebService();
			}
			if(execucao.equals("setResponder")){
				setResponderWebService();
			}
			if(execucao.equals("VistoAdicionar")){
				vistoAdicionarWebService();
			}
			if(execucao.equals("VistoRemover")){
				vistoRemoverWebService();
			}
			if(execucao.equals("VistoChecar")){
				vistoChecarWebService();
			}
			respostaWS = MensagensProfessorResponder.this.respostaWS;

			return null;
		}
		
		//É executado quando finalmente faz a chamada do webservice e resposta do webservice
		@Override
		protected void onPostExecute(Void result) {
			Log.i(TAG, "onPostExecute "+ execucao);
			if(execucao.equals("VistoChecar")){
				// Any other reply, including the empty one left when the check failed, leaves the
				// box as it is.
				if(respostaWS.equals("S")){
					cbVisto.setChecked(true);
				}
				if(respostaWS.equals("N")){
					cbVisto.setChecked(false);
				}
			}
			// The list is loaded first and the seen state is checked after.
			if(execucao.equals("getResposta")){
				populateListView();
				
				AsyncCallWS task = new AsyncCallWS();
				execucao = "VistoChecar";
				task.execute(execucao);	
			}
			if(execucao.equals("setResponder")){
				
				// A non-empty reply is shown as an error; the list is reloaded in either case so
				// the screen matches what the server holds.
				if (!respostaWS.equals(""))	{
					Toast.makeText(MensagensProfessorResponder.this, "Erro ao inserir, " + respostaWS, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(MensagensProfessorResponder.this, "Resposta Inserida com sucesso!", Toast.LENGTH_LONG).show();
				}					
		
				AsyncCallWS task = new AsyncCallWS();
				execucao = "getResposta";
				task.execute(execucao);	
			}
			if(execucao.equals("VistoAdicionar")){
				if (!respostaWS.equals(""))	{
					Toast.makeText(MensagensProfessorResponder.this, "Erro ao inserir, " + respostaWS, Toast.LENGTH_LONG).show();
					// The seen mark was not stored, so the checkbox goes back.
					cbVisto.setChecked(false);
				} else {
					Toast.makeText(MensagensProfessorResponder.this, "Visto Inserido com Sucesso!", Toast.LENGTH_LONG).show();
				}			
			}
			if(execucao.equals("VistoRemover")){
				if (!respostaWS.equals(""))	{
					Toast.makeText(MensagensProfessorResponder.this, "Erro ao remover, " + respostaWS, Toast.LENGTH_LONG).show();
					// Removal failed, so the mark is still stored and the box is ticked again.
					cbVisto.setChecked(true);
				} else {
					Toast.makeText(MensagensProfessorResponder.this, "Visto Removido com Sucesso!", Toast.LENGTH_LONG).show();
				}			
			}
						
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
	
	//FIM ASYNC TASK
	///////////////////////////////////////////////////////////////////////////////////////////////////////

	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// INICIO Lista
	private void populateListView() {
		// A new adapter over the current respostaLista on every load; the previous adapter and its
		// list are dropped.
		ArrayAdapter<MensagemResposta> adapter = new MyListAdapter();
		ListView list = (ListView) findViewById(R.id.lv_mens_prof_responder_lista);
		list.setAdapter(adapter);
	}

	private class MyListAdapter extends ArrayAdapter<MensagemResposta> {
		public MyListAdapter() {
			// Binds to the list object respostaLista refers to at construction time.
			super(MensagensProfessorResponder.this, R.layout.activity_mensagens_professor_responder_item, respostaLista);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View itemView = convertView;
			// The ListView reuses rows, so only a null convertView is inflated; every text field
			// is set again below, so a reused row never keeps old text.
			if (itemView == null) {
				itemView = getLayoutInflater().inflate(R.layout.activity_mensagens_professor_responder_item, parent, false);
			}

			// Reads the adapter's own item, which stays valid when the list field is replaced.
			MensagemResposta currentMensagem = getItem(position);
			TextView tvData = (TextView) itemView.findViewById(R.id.tv_mens_prof_responder_item_data);
			// A trailing hyphen is appended, so a DataResposta of X shows as X-.
			tvData.setText(currentMensagem.DataResposta+"-");

			TextView tvNome = (TextView) itemView.findViewById(R.id.tv_mens_prof_responder_item_nome);
			tvNome.setText(currentMensagem.NomeParticipante);
			
			TextView tvPerfil = (TextView) itemView.findViewById(R.id.tv_mens_prof_responder_item_perfil);
			tvPerfil.setText(currentMensagem.PerfilParticipante);
			
			TextView tvTexto = (TextView) itemView.findViewById(R.id.tv_mens_prof_responder_item_texto);
			tvTexto.setText(currentMensagem.Texto);	
			
			return itemView;
		}
	}
	// FIM Lista
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// INICIO WEBSERVICE

	public void getRespostaWebService() {
		WebServiceConfig wsConfig = new WebServiceConfig();
		// Request for the reply list: the message id goes as pId and the session user as usuario.
		SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getMensagemRespostaMethod());
		
		PropertyInfo piId = new PropertyInfo();
		piId.setName("pId");
		piId.setValue(mensagem.Id);
		piId.setType(String.class);
		request.addProperty(piId);		
		
		PropertyInfo piUsuario = new PropertyInfo();
		piUsuario.setName("usuario");
		piUsuario.setValue(usuario);
		piUsuario.setType(usuario.getClass());
		request.addProperty(piUsuario);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// dotNet = true makes ksoap2 write the request in the form .NET SOAP services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// The mapping lets the envelope serialise the Usuario object as a complex type under the
		// service namespace.
		envelope.addMapping(wsConfig.getNamespace(), Usuario.class.getSimpleName(), Usuario.class);

		HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());
		
		MensagemResposta resposta;
		List<MensagemResposta> lista = new ArrayList<MensagemResposta>();
		try {
			transport.call(wsConfig.getMensagemRespostaAction(), envelope);
			SoapObject response = (SoapObject) envelope.getResponse();

			// Each child of the response is one reply; its six named properties go to the
			// MensagemResposta constructor in this order, and both ids must parse as integers.
			for (int i = 0; i < response.getPropertyCount(); i++) {
            	SoapObject objSoap = (SoapObject) response.getProperty(i);
				resposta = new MensagemResposta(
						Integer.parseInt(objSoap.getProperty("IdMensagem").toString()),
						Integer.parseInt(objSoap.getProperty("Id").toString()), 
						objSoap.getProperty("Texto").toString(), 
						objSoap.getProperty("DataResposta").toString(), 
						objSoap.getProperty("NomeParticipante").toString(), 
						objSoap.getProperty("PerfilParticipante").toString());
				
				lista.add(resposta);
			}
			
		} catch (Exception e) {
			// On any failure, network or parse, the replies read so far are kept: if the third of
			// three items fails to parse, the list holds two.
			e.printStackTrace();
		}
		// Assigned on the background thread; onPostExecute picks it up through populateListView
		// after this method returns.
		respostaLista = lista;
	}

	public void setResponderWebService() {

		WebServiceConfig wsConfig = new WebServiceConfig();

		SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getMensagemResponderMethod());
		PropertyInfo piResposta = new PropertyInfo();
		piResposta.setName("pResposta");
		piResposta.setValue(resposta);
		// MensagemResposta is sent as a complex type, so a mapping for it is added below alongside
		// the one for Usuario.
		piResposta.setType(MensagemResposta.class);
		request.addProperty(piResposta);
		
		PropertyInfo piUsuario = new PropertyInfo();
		piUsuario.setName("usuario");
		piUsuario.setValue(usuario);
		piUsuario.setType(usuario.getClass());
		request.addProperty(piUsuario);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		envelope.addMapping(wsConfig.getNamespace(), Usuario.class.getSimpleName(), Usuario.class);
		envelope.addMapping(wsConfig.getNamespace(), MensagemResposta.class.getSimpleName(), MensagemResposta.class);

		HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());
		
		try {
			transport.call(wsConfig.getMensagemResponderAction(), envelope);
			SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
			respostaWS = response.toString();

		} catch (Exception e) {
			// The exception text becomes the reply, so a failed call shows as an error toast
			// rather than as success.
			respostaWS = e.toString();
			e.printStackTrace();
		}
	}	
	
	public void vistoAdicionarWebService() {

		WebServiceConfig wsConfig = new WebServiceConfig();

		SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getMensagemVistoAdicionarMethod());
		
		PropertyInfo piIdMensagem = new PropertyInfo();
		piIdMensagem.setName("idMensagem");
		piIdMensagem.setValue(mensagem.Id);
		piIdMensagem.setType(String.class);
		request.addProperty(piIdMensagem);
		
		PropertyInfo piUsuario = new PropertyInfo();
		piUsuario.setName("usuario");
		piUsuario.setValue(usuario);
		piUsuario.setType(usuario.getClass());
		request.addProperty(piUsuario);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		envelope.addMapping(wsConfig.getNamespace(), Usuario.class.getSimpleName(), Usuario.class);

		HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());
		
		try {
			transport.call(wsConfig.getMensagemVistoAdicionarAction(), envelope);
			SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
			respostaWS = response.toString();

		} catch (Exception e) {
			// A failure leaves respostaWS non-empty, and onPostExecute unticks the box.
			respostaWS = e.toString();
			e.printStackTrace();
		}
	}	
	
	
	public void vistoRemoverWebService() {

		WebServiceConfig wsConfig = new WebServiceConfig();

		SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getMensagemVistoRemoverMethod());

		PropertyInfo piIdMensagem = new PropertyInfo();
		piIdMensagem.setName("idMensagem");
		piIdMensagem.setValue(mensagem.Id);
		piIdMensagem.setType(String.class);
		request.addProperty(piIdMensagem);
		
		PropertyInfo piUsuario = new PropertyInfo();
		piUsuario.setName("usuario");
		piUsuario.setValue(usuario);
		piUsuario.setType(usuario.getClass());
		request.addProperty(piUsuario);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		envelope.addMapping(wsConfig.getNamespace(), Usuario.class.getSimpleName(), Usuario.class);

		HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());
		
		try {
			transport.call(wsConfig.getMensagemVistoRemoverAction(), envelope);
			SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
			respostaWS = response.toString();

		} catch (Exception e) {
			// A failure leaves respostaWS non-empty, and onPostExecute ticks the box again.
			respostaWS = e.toString();
			e.printStackTrace();
		}
	}	
		
	public void vistoChecarWebService() {

		WebServiceConfig wsConfig = new WebServiceConfig();

		SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getMensagemVistoChecarMethod());

		PropertyInfo piIdMensagem = new PropertyInfo();
		piIdMensagem.setName("idMensagem");
		piIdMensagem.setValue(mensagem.Id);
		piIdMensagem.setType(String.class);
		request.addProperty(piIdMensagem);
		
		PropertyInfo piUsuario = new PropertyInfo();
		piUsuario.setName("usuario");
		piUsuario.setValue(usuario);
		piUsuario.setType(usuario.getClass());
		request.addProperty(piUsuario);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		envelope.addMapping(wsConfig.getNamespace(), Usuario.class.getSimpleName(), Usuario.class);

		HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());
		
		try {
			transport.call(wsConfig.getMensagemVistoChecarAction(), envelope);
			SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
			// Expected to be S or N; onPostExecute ticks or unticks the box from it.
			respostaWS = response.toString();

		} catch (Exception e) {
			// respostaWS is not set here, so it stays empty from doInBackground and the checkbox
			// keeps its state.
			e.printStackTrace();
		}
	}	
	
	// FIM WEBSERVICE
	///////////////////////////////////////////////////////////////////////////////////////////////////////	

}
