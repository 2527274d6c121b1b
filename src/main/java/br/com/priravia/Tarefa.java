/*
 * Lists tasks for the session user and opens a reply screen for the one tapped. onCreate reads the
 * user, sets the layout and starts AsyncCallWS, whose background step runs TarefaWebService to
 * fetch the tasks over SOAP into mensagemLista. When the task finishes, onPostExecute binds
 * MyListAdapter and only then attaches the click listener, so taps index a list that has been
 * filled. A tap stores the chosen Mensagem in SessionRepository and then starts TarefaResponder.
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

public class Tarefa extends Activity {

    String TAG;
    ListView listView;
    String resposta;
    /**
     * Raw date text of the record being parsed, replaced on each pass of the loop.
     */
    String dataMensagem;
    List<Mensagem> mensagemLista;
    Usuario usuario;

    // Construtor
    public Tarefa() {
        TAG = "Response";
        // Created here so TarefaWebService has a list to append to once the task runs.
        mensagemLista = new ArrayList<Mensagem>();
    }


    // Inicializa a Activity
    // Carrega o arquivo XML Layout e inicia a consulta ao WebService
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Recupera o usuário da sessão
        SessionRepository sessao = new SessionRepository();
        // Must be set before the task starts, since TarefaWebService sends it as the request
        // parameter.
        usuario = sessao.getUsuario();


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarefa);
        listView = (ListView) findViewById(R.id.lv_tarefa_lista);
        AsyncCallWS task = new AsyncCallWS();
        // Fetching runs in the background step; binding and click handling wait for onPostExecute.
        task.execute();

    }



    /**
     * Binds a title-only view of mensagemLista using the platform's single-line layout, replacing
     * the current adapter.
     */
    public void AtualizarLista() {

        ArrayList<String> titulos = new ArrayList<String>();
        for (int i = 0; i < mensagemLista.size(); i++) {
            Mensagem mensagem = mensagemLista.get(i);
            titulos.add(mensagem.Titulo);
        }

        String[] lista = titulos.toArray(new String[titulos.size()]);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, android.R.id.text1, lista);
        listView.setAdapter(adapter);
    }



    // Preenche a ListView com o layout activity_tarefa_item
    private void populateListView() {
        // Uses the custom row adapter over mensagemLista, so each row shows title, text and date.
        ArrayAdapter<Mensagem> adapter = new MyListAdapter();
        ListView list = (ListView) findViewById(R.id.lv_tarefa_lista);
        list.setAdapter(adapter);
    }



    // Método que registra a postagem clicada
    private void registerClickCallback() {
        ListView list = (ListView) findViewById(R.id.lv_tarefa_lista);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                // Position indexes mensagemLista directly, which holds because the adapter shows
                // that same list in the same order.
                Mensagem mensagem = mensagemLista.get(position);

                // Guarda a mensagem escolhida na sessão
                SessionRepository sessao = new SessionRepository();
                // Stored before the next activity is started.
                sessao.setMensagem(mensagem);
                IrTarefaResponder();
            }
        });
    }



    // MÉTODO | CHAMADA DE OUTRA ACTIVITY
    public void IrTarefaResponder() {
        Intent intent = new Intent(Tarefa.this, TarefaResponder.class);
        // Started for a result under request code 1.
        startActivityForResult(intent, 1);
    }



    public void TarefaWebService() {
        //Instância a configuração do WebService
        WebServiceConfig wsConfig = new WebServiceConfig();

        // Define o método de acesso ao WebService aqui
        SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getMensagemTarefaListaMethod());

        // The user is sent as one property named "usuario", typed by its runtime class.
        PropertyInfo pi = new PropertyInfo();
        pi.setName("usuario");
        pi.setValue(usuario);
        pi.setType(usuario.getClass());

        request.addProperty(pi);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // SOAP 1.1 with .NET-style encoding for the service.
        envelope.dotNet = true;

        envelope.setOutputSoapObject(request);
        // Maps Usuario to its simple class name in the service namespace so ksoap2 can serialize
        // it.
        envelope.addMapping(wsConfig.getNamespace(), Usuario.class.getSimpleName(), Usuario.class);
        HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());
        try {
            transport.call(wsConfig.getMensagemTarefaListaAction(), envelope);
            // The response's children are task records, each read by property name below.
            SoapObject response = (SoapObject) envelope.getResponse();
            Mensagem mens;
            Date data;

            for (int i = 0; i < response.getPropertyCount(); i++) {
                SoapObject objSoap = (SoapObject) response.getProperty(i);

                // Converte a data da mensagem; em caso de falha usa a data atual
                dataMensagem = objSoap.getProperty("DataMensagem").toString();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // Parses only the first ten characters as yyyy-MM-dd, dropping any time part;
                    // text shorter than ten characters throws an exception this handler does not
                    // catch, ending the loop in the outer catch.
                    data = formatter.parse(dataMensagem.substring(0, 10));
                } catch (ParseException e) {
                    // Keeps the record with the current moment when the date text cannot be
                    // parsed.
                    data = new Date();
                }

                // Id must parse as an integer and each named property must exist; otherwise the
                // outer catch stops the loop and keeps the tasks already added.
                mens = new Mensagem(Integer.parseInt(objSoap.getProperty("Id").toString()),
                        objSoap.getProperty("Titulo").toString(),
                        objSoap.getProperty("Texto").toString(),
                        data,
                        objSoap.getProperty("NomeAutor").toString(),
                        objSoap.getProperty("PerfilAutor").toString(),
                        objSoap.getProperty("Turma").toString());

                mensagemLista.add(mens);
                resposta += mens.Titulo;

            }

        } catch (Exception e) {
            // Any failure lands here; onPostExecute still binds whatever was collected.
            resposta = e.getMessage() + "FALHOU";
            e.printStackTrace();
        }
    }

    private class AsyncCallWS extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            Log.i(TAG, "doInBackground");
            TarefaWebService();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i(TAG, "onPostExecute");
            populateListView();
            // Registered after the adapter so a tap can only reach rows built from the fetched
            // list.
            registerClickCallback();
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


    private class MyListAdapter extends ArrayAdapter<Mensagem> {

        public MyListAdapter() {
            super(Tarefa.this, R.layout.activity_tarefa_item, mensagemLista);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                // A new row is inflated only when no recycled view is offered; recycled rows have
                // each field overwritten below.
                itemView = getLayoutInflater().inflate(R.layout.activity_tarefa_item, parent, false);
            }

            Mensagem currentMensagem = mensagemLista.get(position);

            TextView tvTitulo = (TextView) itemView.findViewById(R.id.tv_tarefa_item_titulo);
            tvTitulo.setText(currentMensagem.Titulo);

            TextView tvTexto = (TextView) itemView.findViewById(R.id.tv_tarefa_item_texto);
            tvTexto.setText(currentMensagem.Texto);

            // The parsed Date is shown as dd/MM/yyyy; a task whose date fell back shows the day it
            // was parsed.
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            TextView tvData = (TextView) itemView.findViewById(R.id.tv_tarefa_item_data);
            tvData.setText(df.format(currentMensagem.DataMensagem));

            return itemView;
        }
    }

}
