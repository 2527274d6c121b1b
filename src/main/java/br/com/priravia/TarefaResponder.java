/*
 * Shows one message from the session with its list of replies, and lets the user post a reply and
 * mark or unmark the message as seen ("visto"), all through SOAP calls made with ksoap2. Every
 * call runs in an AsyncCallWS task: doInBackground picks a web service method by the operation
 * string, and onPostExecute updates the screen on the UI thread. The methods share state through
 * activity fields. These are mensagem and usuario read in onCreate, resposta built before a reply
 * is sent, respostaLista filled by the reply fetch, and respostaWS holding the last text reply or
 * error. Loading chains calls: getResposta fills the list and then starts VistoChecar, and a
 * posted reply starts a fresh getResposta.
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

public class TarefaResponder extends Activity {
	
	String TAG = "Response";
	Mensagem mensagem;
	Usuario usuario;
	MensagemResposta resposta;
	/**
	 * Holds the text reply of the last SOAP call or its exception text. Empty means no reply,
	 * which onPostExecute reads as success for posts and visto changes.
	 */
	String respostaWS = "";
	/**
	 * Holds the operation name of the last task started from the activity; each task reads its own
	 * field of the same name instead.
	 */
	String execucao;
	TextView tv_texto;
	TextView tv_titulo;
	TextView tv_respostas;
	EditText etResposta;
	/**
	 * getRespostaWebService replaces this list rather than clearing it, so an adapter built
	 * earlier keeps the old list.
	 */
	List<MensagemResposta> respostaLista = new ArrayList<MensagemResposta>();
	CheckBox cbVisto;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The session must already hold the user and the message: mensagem is dereferenced below
		// without a null check, and usuario is sent in every call.
		SessionRepository sessao = new SessionRepository();
	    usuario = sessao.getUsuario();
	    mensagem = sessao.getMensagem();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tarefa_responder);
		
		tv_texto = (TextView)findViewById(R.id.tv_tarefa_responder_texto);
		tv_texto.setText(mensagem.Texto);
		
		tv_titulo = (TextView)findViewById(R.id.tv_tarefa_responder_titulo);
		tv_titulo.setText(mensagem.Titulo);
		
		tv_respostas = (TextView)findViewById(R.id.tv_tarefa_responder_titulo_resposta);
		
		etResposta = (EditText) findViewById(R.id.et_tarefa_responder_texto);
		
		cbVisto = (CheckBox) findViewById(R.id.cb_tarefa_resp_visto);
		
		// Replies are fetched first; that task's onPostExecute then starts the VistoChecar call
		// that sets the checkbox.
		AsyncCallWS task = new AsyncCallWS();
		execucao = "getResposta";
		task.execute(execucao);
		
	}
	
	public void onClickTarefaResponder (View v){
		// The shown rows stay in the adapter; the reload after this reply sets the list it fetched.
		respostaLista = new ArrayList<MensagemResposta>();
		// Only IdMensagem and Texto carry content; Id is 0 and the other fields are empty. The
		// text is sent as typed, with no check for an empty reply.
		resposta = new MensagemResposta();
		
		resposta.IdMensagem = mensagem.Id;
		resposta.Id = 0;
		resposta.Texto = etResposta.getText().toString();
		resposta.DataResposta = "";
		resposta.NomeParticipante = "";
		resposta.PerfilParticipante = "";
		
		AsyncCallWS task = new AsyncCallWS();
		execucao = "setResponder";
		task.execute(execucao);		
	}
	
	/**
	 * Runs after the click has already flipped the checkbox, so the new state picks the call;
	 * onPostExecute flips it back if the call returns any text.
	 */
	public void onCheckBoxVisto(View view){
		AsyncCallWS task = new AsyncCallWS();
		
		if (cbVisto.isChecked())
		{
			execucao = "VistoAdicionar";
		}
		else
		{
			execucao = "VistoRemover";
		}
		task.execute(execucao);
	}
	
	/**
	 * A new adapter is built on each call because getRespostaWebService swaps respostaLista for a
	 * new list, and an earlier adapter would keep showing the old one.
	 */
	private void populateListView() 
	{   
		ArrayAdapter<MensagemResposta> adapter = new MyListAdapter();
	    ListView list = (ListView) findViewById(R.id.lv_tarefa_responder_lista);
	    list.setAdapter(adapter);
	}
	
	/**
	 * Binds each MensagemResposta to the item layout, wrapping whatever list respostaLista pointed
	 * to when the adapter was built.
	 */
	private class MyListAdapter extends ArrayAdapter<MensagemResposta>
	{
	    public MyListAdapter() 
	    {
	        super(TarefaResponder.this, R.layout.activity_tarefa_responder_item, respostaLista);
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	        // Make sure we have a view to work with (may have been given null)
	        View itemView = convertView;
	        // Recycled rows are reused as they are; each text view below is overwritten, so no
	        // value from the previous item stays.
	        if (itemView == null) 
	        {
	            itemView = getLayoutInflater().inflate(R.layout.activity_tarefa_responder_item, parent, false);
	        }
	        
	        // find the mensagem to work with
	        MensagemResposta currentMensagem = getItem(position);
	        // fill the view
	        //data
	        TextView tvData = (TextView) itemView.findViewById(R.id.tv_tarefa_responder_item_data);
	        // The date is followed by a hyphen, so an empty DataResposta shows just "-".
	        tvData.setText(currentMensagem.DataResposta + "-");
	        //nome
	        TextView tvNome = (TextView) itemView.findViewById(R.id.tv_tarefa_responder_item_nome);
	        tvNome.setText(currentMensagem.NomeParticipante);
	        //perfil
	        TextView tvPerfil = (TextView) itemView.findViewById(R.id.tv_tarefa_responder_item_perfil);
	        tvPerfil.setText(currentMensagem.PerfilParticipante);
	        //texto
	        TextView tvTexto = (TextView) itemView.findViewById(R.id.tv_tarefa_responder_item_texto);
	        tvTexto.setText(currentMensagem.Texto);
	        //Return the view
	        return itemView;
	    }
	}
	
	/**
	 * Runs on the background thread. Sends the message id and the user, and reads back a list
	 * whose children each hold the six MensagemResposta fields by name.
	 */
	public void getRespostaWebService(){
		WebServiceConfig wsConfig = new WebServiceConfig();
		SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getMensagemRespostaMethod());
		
		PropertyInfo pi = new PropertyInfo();
		pi.setName("pId");
		pi.setValue(mensagem.Id);
		// The id is declared with a string type for this SOAP parameter.
		pi.setType(String.class);
		request.addProperty(pi);

		PropertyInfo pi2=new PropertyInfo();
		pi2.setName("usuario");
		pi2.setValue(usuario);
		pi2.setType(usuario.getClass());
		request.addProperty(pi2);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// ksoap2's dotNet flag writes the parameters in the style a .NET service expects.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		// Registers Usuario under the service namespace so the envelope can map the user object to
		// that type name.
		envelope.addMapping(wsConfig.getNamespace(), Usuario.class.getSimpleName(),Usuario.class);
		
		HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());
		// Filled apart and set at the end, so the list an adapter shows is never changed here.
		List<MensagemResposta> lista = new ArrayList<MensagemResposta>();

		try
		{
			transport.call(wsConfig.getMensagemRespostaAction(), envelope); 
			// The response is cast to SoapObject because it is a list; each of its properties is
			// one reply object.
			SoapObject response=(SoapObject)envelope.getResponse();
		
			//LISTA de Resposta
			for (int i = 0; i < response.getPropertyCount(); i++) 
			{
				SoapObject objSoap = (SoapObject)response.getProperty(i);
				// Every field is read with toString, and the two ids are parsed as integers; a
				// missing field or a non-numeric id throws and ends the loop.
				MensagemResposta resposta = new MensagemResposta(Integer.parseInt(objSoap.getProperty("IdMensagem").toString()), Integer.parseInt(objSoap.getProperty("Id").toString()), objSoap.getProperty("Texto").toString(),objSoap.getProperty("DataResposta").toString(), objSoap.getProperty("NomeParticipante").toString(), objSoap.getProperty("PerfilParticipante").toString() );
				lista.add(resposta);
			}			 
		} 
		catch (Exception e)
		{
			// The error is only printed. respostaLista gets whatever was added before the
			// failure, and the screen shows that partial list.
			e.printStackTrace();
		}
		respostaLista = lista;
	}
	
	/**
	 * Sends the reply built in onClickTarefaResponder along with the user; the service's text
	 * reply goes to respostaWS, where empty means success.
	 */
	public void setResponderWebService(){
		WebServiceConfig wsConfig = new WebServiceConfig();
		SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getMensagemResponderMethod());
		
		PropertyInfo pi = new PropertyInfo();
		pi.setName("pResposta");
		pi.setValue(resposta);
		pi.setType(MensagemResposta.class);
		request.addProperty(pi);

		PropertyInfo pi2=new PropertyInfo();
		pi2.setName("usuario");
		pi2.setValue(usuario);
		pi2.setType(usuario.getClass());
		request.addProperty(pi2);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
        envelope.addMapping(wsConfig.getNamespace(), Usuario.class.getSimpleName(),Usuario.class);
        // MensagemResposta is mapped as well, since this call sends a reply object besides the
        // user.
        envelope.addMapping(wsConfig.getNamespace(), MensagemResposta.class.getSimpleName(),MensagemResposta.class);
		
		HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());

		try
		{
			transport.call(wsConfig.getMensagemResponderAction(), envelope);
			SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
			respostaWS = response.toString();
		} 
		catch (Exception e){
			// The exception becomes the error text that onPostExecute shows.
			respostaWS = e.toString();
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same request shape as the other visto calls, sending the message id and the user;
	 * the text reply is copied to respostaWS.
	 */
	public void vistoAdicionarWebService(){
		WebServiceConfig wsConfig = new WebServiceConfig();
		SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getMensagemVistoAdicionarMethod());

		PropertyInfo pi = new PropertyInfo();
		pi.setName("idMensagem");
		pi.setValue(mensagem.Id);
		pi.setType(String.class);
		request.addProperty(pi);

		PropertyInfo pi2=new PropertyInfo();
		pi2.setName("usuario");
		pi2.setValue(usuario);
		pi2.setType(usuario.getClass());
		request.addProperty(pi2);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		envelope.addMapping(wsConfig.getNamespace(), Usuario.class.getSimpleName(),Usuario.class);

		HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());
		try
		{
			transport.call(wsConfig.getMensagemVistoAdicionarAction(), envelope);
			SoapPrimitive response=(SoapPrimitive)envelope.getResponse();
			respostaWS = response.toString();
		} 
		catch (Exception e)
		{
			respostaWS = e.toString();
			e.printStackTrace();
		}
	}
	
	/**
	 * Mirrors vistoAdicionarWebService, using the remove method and action.
	 */
	public void vistoRemoverWebService(){
		WebServiceConfig wsConfig = new WebServiceConfig();
		SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getMensagemVistoRemoverMethod());

		PropertyInfo pi = new PropertyInfo();
		pi.setName("idMensagem");
		pi.setValue(mensagem.Id);
		pi.setType(String.class);
		request.addProperty(pi);

		PropertyInfo pi2=new PropertyInfo();
		pi2.setName("usuario");
		pi2.setValue(usuario);
		pi2.setType(usuario.getClass());
		request.addProperty(pi2);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		envelope.addMapping(wsConfig.getNamespace(), Usuario.class.getSimpleName(),Usuario.class);

		HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());
		try
		{
			transport.call(wsConfig.getMensagemVistoRemoverAction(), envelope);
			SoapPrimitive response=(SoapPrimitive)envelope.getResponse();
			respostaWS = response.toString();
		} 
		catch (Exception e)
		{
			respostaWS = e.toString();
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks whether this user has marked the message as seen; onPostExecute expects "S" or "N".
	 */
	public void vistoChecarWebService(){
		WebServiceConfig wsConfig = new WebServiceConfig();
		SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getMensagemVistoChecarMethod());

		PropertyInfo pi = new PropertyInfo();
		pi.setName("idMensagem");
		pi.setValue(mensagem.Id);
		 pi.setType(String.class);
		request.addProperty(pi);

		PropertyInfo pi2=new PropertyInfo();
		pi2.setName("usuario");
		pi2.setValue(usuario);
		 pi2.setType(usuario.getClass());
		request.addProperty(pi2);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		envelope.addMapping(wsConfig.getNamespace(), Usuario.class.getSimpleName(),Usuario.class);

		HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());
		try
		{
			transport.call(wsConfig.getMensagemVistoChecarAction(), envelope);
			SoapPrimitive response=(SoapPrimitive)envelope.getResponse();
			respostaWS = response.toString();
		} 
		catch (Exception e)
		{
			// Unlike the other calls, an error here leaves respostaWS at the empty string set in
			// doInBackground. onPostExecute then matches neither "S" nor "N", and the checkbox
			// stays as it was.
			e.printStackTrace();
		}
	}
	
	private class AsyncCallWS extends AsyncTask<String, Void, Void> {
		// Each task keeps the operation it was started with and its own reply: the screen's fields
		// change when another task starts, and that task may run before this onPostExecute.
		String execucao;
		String respostaWS;

		@Override
		protected Void doInBackground(String... params) {
			Log.i(TAG, "doInBackground");

			execucao = params[0];
			// Cleared first so that a call which sets nothing does not pass on the text of an
			// earlier call. The operation names are distinct, so at most one method below runs; a
			// name matching none makes no call and leaves the reply empty.
			TarefaResponder.this.respostaWS = "";
			
			//CHAMA O WEB SERVICE DE ACORDO COM A execucao
		    if (execucao.equals("getResposta"))
		    	getRespostaWebService();
		    if (execucao.equals("setResponder"))
		    	setResponderWebService();
		    if (execucao.equals("VistoAdicionar"))
		    	vistoAdicionarWebService();
		    if (execucao.equals("VistoRemover"))
		    	vistoRemoverWebService();
		    if (execucao.equals("VistoChecar"))
		    	vistoChecarWebService();
		    // Copied into this task's own field while still on the background thread, for
		    // onPostExecute to read.
		    respostaWS = TarefaResponder.this.respostaWS;
		    
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			Log.i(TAG, "onPostExecute " + execucao);
			// This check comes before the getResposta branch, which renames execucao to
			// "VistoChecar". The setResponder branch likewise renames it to "getResposta". Each
			// later check then matches nothing, so each task runs one branch.
			if (execucao.equals("VistoChecar"))
			{
				if (respostaWS.equals("S"))
				{
					cbVisto.setChecked(true);
				}
				if (respostaWS.equals("N"))
				{
					cbVisto.setChecked(false);
				}
			}
			if (execucao.equals("getResposta"))
			{
				// Runs on the UI thread, after getRespostaWebService has set respostaLista.
				populateListView();
				
				AsyncCallWS task2 = new AsyncCallWS();
				execucao = "VistoChecar";
				task2.execute(execucao);
			}
			if (execucao.equals("setResponder"))
			{
				// Any text at all, whether a service message or an exception, counts as an error;
				// only an empty reply counts as success.
				if (!respostaWS.equals(""))
				{
					Toast toast = Toast.makeText(TarefaResponder.this, "Erro ao inserir, " + respostaWS, Toast.LENGTH_LONG);
			        toast.show();
			        
			        tv_respostas.setText(respostaWS);
				}
				else
				{
					Toast toast = Toast.makeText(TarefaResponder.this, "Resposta Inserida com sucesso!", Toast.LENGTH_LONG);
			        toast.show();
				}
				
				// The list reloads whether the post succeeded or failed.
				AsyncCallWS task = new AsyncCallWS();
				execucao = "getResposta";
				task.execute(execucao);
			}
			if (execucao.equals("VistoAdicionar"))
			{
				if (!respostaWS.equals(""))
				{
					Toast toast = Toast.makeText(TarefaResponder.this, "Erro ao inserir, " + respostaWS, Toast.LENGTH_LONG);
			        toast.show();
			        
			        tv_respostas.setText(respostaWS);
			        // The visto was not added, so the checkbox goes back.
			        cbVisto.setChecked(false);
				}
				else
				{
					Toast toast = Toast.makeText(TarefaResponder.this, "Visto Inserido com Sucesso!", Toast.LENGTH_LONG);
			        toast.show();
				}
			}
			if (execucao.equals("VistoRemover"))
			{
				if (!respostaWS.equals(""))
				{
					Toast toast = Toast.makeText(TarefaResponder.this, "Erro ao remover, " + respostaWS, Toast.LENGTH_LONG);
			        toast.show();
			        // The visto was not removed, so the checkbox is checked again.
			        cbVisto.setChecked(true);
				}
				else
				{
					Toast toast = Toast.makeText(TarefaResponder.this, "Visto Removido com Sucesso!", Toast.LENGTH_LONG);
			        toast.show();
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

}
