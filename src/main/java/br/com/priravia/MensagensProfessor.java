/*
 * Loads the messages for the logged-in user from a SOAP web service in the background and shows
 * each one's title, text and date in a list. Tapping a row opens the reply screen for that
 * message. The AsyncCallWS task fills mensagemLista off the UI thread. Only when it finishes does
 * onPostExecute attach the adapter and the click listener, and both index that same list by
 * position. The tapped message is handed on through SessionRepository, not through the intent.
 */
package br.com.priravia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.dao.SessionRepository;
import br.com.daldeto.Mensagem;
import br.com.daldeto.Usuario;
import br.com.daldeto.WebServiceConfig;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MensagensProfessor extends Activity {

    Usuario usuario;
    ListView listView;
    String resposta;
    String TAG = "Response";
    /**
     * Appended to by WebService and read by the adapter and the click handler; it is never
     * cleared.
     */
    List<Mensagem> mensagemLista = new ArrayList<Mensagem>();

    /**
     * Holds only the raw DataMensagem of the row being parsed at the moment.
     */
    String dataMensagem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SessionRepository sessao = new SessionRepository();
        usuario = sessao.getUsuario();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensagens_professor);

        listView = (ListView) findViewById(R.id.lv_mens_prof_lista);

        // Iniciar AsyncTask
        AsyncCallWS task = new AsyncCallWS();
        // No argument is passed, because doInBackground ignores its params.
        task.execute();
    }

    public void AtualizarLista(){

        ArrayList<String> titulos = new ArrayList<String>();

        for (int i=0; i < mensagemLista.size(); i++){

            Mensagem mensagem = mensagemLista.get(i);
            titulos.add(mensagem.Titulo);

        }

        String[] lista = titulos.toArray(new String[titulos.size()]);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, lista);

        listView.setAdapter(adapter);

    }

    private void populateListView() {

        //Criar a Lista
        ArrayAdapter<Mensagem> adapter =  new MyListAdapter();

        //Configurar a ListView
        ListView list = (ListView) findViewById(R.id.lv_mens_prof_lista);
        list.setAdapter(adapter);

    }

    /**
     * The click position indexes mensagemLista directly, which works because the adapter shows
     * that list in the same order.
     */
    private void registerClickCallback() {

        ListView list = (ListView) findViewById(R.id.lv_mens_prof_lista);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {

                Mensagem mensagem = mensagemLista.get(position);

                // Objeto compartilhado por sessão
                SessionRepository sessao = new SessionRepository();
                sessao.setMensagem(mensagem);

                IrResponder();

            }
        });

    }

    public void IrResponder() {

        Intent intent = new Intent(this,MensagensProfessorResponder.class);
        startActivityForResult(intent,1);

    }

    /**
     * Sends the user as the only parameter and turns each child of the response object into a
     * Mensagem, converting the DataMensagem text into a Date.
     */
    public void WebService() {

        // Inicializar Variaveis
        WebServiceConfig wsConfig = new WebServiceConfig();

        // Criar a requisição
        SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getMensagemProfessorListaMethod());

        // Declara parametro usuario
        PropertyInfo pi = new PropertyInfo();
        pi.setName("usuario");
        pi.setValue(usuario);
        pi.setType(usuario.getClass());
        request.addProperty(pi);

        // Configurando envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        envelope.addMapping(wsConfig.getNamespace(), Usuario.class.getSimpleName(), Usuario.class);
        HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());

        try {

            // Chamar Webservice
            transport.call(wsConfig.getMensagemProfessorListaAction(), envelope);

            // Atribuir rsposta a variavel global
            SoapObject response = (SoapObject) envelope.getResponse();

            for(int i=0, count=response.getPropertyCount(); i<count; i++) {

                SoapObject objSoap = (SoapObject) (response.getProperty(i));

                // Obter Data
                dataMensagem                        = objSoap.getProperty("DataMensagem").toString();
                SimpleDateFormat formatter 			= new SimpleDateFormat("yyyy-MM-dd");
                Date data;

                try {
                    // Only the first ten characters are parsed against yyyy-MM-dd, so any time
                    // part is dropped, and an unparsable date falls back to the current time. A
                    // value shorter than ten characters throws StringIndexOutOfBoundsException
                    // instead. The outer catch takes that exception and ends the loop, keeping the
                    // messages read so far.
                    data = formatter.parse(dataMensagem.substring(0, 10));
                } catch (ParseException e) {
                    data = new Date();
                }

                Mensagem mens = new Mensagem(
                        Integer.parseInt(objSoap.getProperty("Id").toString()),
                        objSoap.getProperty("Titulo").toString(),
                        objSoap.getProperty("Texto").toString(),
                        data,
                        objSoap.getProperty("NomeAutor").toString(),
                        objSoap.getProperty("PerfilAutor").toString(),
                        objSoap.getProperty("Turma").toString()
                );
                // Messages parsed before a later failure stay in the list and are shown.
                mensagemLista.add(mens);
                resposta = resposta + mens.Titulo;
            }

        } catch (Exception e) {
            resposta = e.getMessage() + "FALHOU";
            e.printStackTrace();
        }

    }

    private class AsyncCallWS extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute");
        }

        @Override
        protected Void doInBackground(String... params) {
            Log.i(TAG, "doInBackground");
            WebService();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i(TAG, "onPostExecute");
            // Both calls run on the UI thread after WebService has filled the list, so the adapter
            // and the click handler see the complete list.
            populateListView();
            registerClickCallback();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            Log.i(TAG, "onProgressUpdate");
        }
    }

    private class MyListAdapter extends ArrayAdapter<Mensagem> {

        public MyListAdapter() {
            // The adapter wraps mensagemLista itself, and getView reads that list by position
            // instead of going through getItem.
            super(MensagensProfessor.this, R.layout.activity_mensagens_professor_item, mensagemLista);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View itemView = convertView;
            if (itemView==null) {
                itemView = getLayoutInflater().inflate(R.layout.activity_mensagens_professor_item, parent, false);
            }

            // Localizar dados na mensagemLista
            Mensagem currentMensagem = mensagemLista.get(position);

            // Atribuir dados para componentes
            TextView tvTitulo = (TextView)itemView.findViewById(R.id.tv_mens_prof_item_titulo);
            tvTitulo.setText(currentMensagem.Titulo);

            TextView tvTexto = (TextView)itemView.findViewById(R.id.tv_mens_prof_item_texto);
            tvTexto.setText(currentMensagem.Texto);

            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");

            TextView tvData = (TextView)itemView.findViewById(R.id.tv_mens_prof_item_data);
            // Shown as day/month/year; a message whose date could not be parsed shows the day the
            // list was loaded.
            tvData.setText(df.format(currentMensagem.DataMensagem));

            return itemView;
        }

    }

}
