/*
 * Substituto do web service SOAP (.NET) da escola, que nao pode ser obtido aqui. Atende, em
 * qualquer host, os caminhos /Controllers/LoginWS.asmx, /Controllers/MensagemWS.asmx e
 * /Controllers/Validacao.asmx, escolhendo a operacao pelo SOAPAction. Os dados ficam em memoria,
 * carregados do arquivo dados.txt ao lado. Usa apenas o JDK.
 *
 * Sozinho:  java stubs/webservice/servicoescolar/ServicoEscolar.java [porta] [arquivo de dados]
 * O app chega a ele pelo proxy da JVM: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<porta>.
 */
package servicoescolar;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServicoEscolar implements HttpHandler {

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Tipos de mensagem de cada operacao de lista. */
    static final String[][] LISTAS = {
            {"TarefaLista", "Tarefa"},
            {"MensagensProfessorLista", "Professor"},
            {"MensagensCoordenacaoLista", "Coordenacao"},
            {"MensagensDirecaoLista", "Direcao"},
            {"NotificacoesFaltaLista", "Falta"}};

    // usuario: login, senha, nome, perfil, turma
    final List<String[]> usuarios = new ArrayList<>();
    // mensagem: tipo, id, titulo, texto, data, autor, perfil do autor, turma
    final List<String[]> mensagens = new ArrayList<>();
    // mural: id, titulo, texto, data de publicacao, autor, perfil do autor
    final List<String[]> mural = new ArrayList<>();
    // resposta: id da mensagem, id, texto, data, nome, perfil
    final List<String[]> respostas = new ArrayList<>();
    // visto: "login|id da mensagem"
    final Set<String> vistos = new HashSet<>();

    public ServicoEscolar(Path dados) throws IOException {
        for (String linha : Files.readAllLines(dados, StandardCharsets.UTF_8)) {
            if (linha.isBlank() || linha.startsWith("#")) {
                continue;
            }
            String[] c = linha.split("\\|", -1);
            String[] campos = Arrays.copyOfRange(c, 1, c.length);
            switch (c[0]) {
                case "usuario": usuarios.add(campos); break;
                case "mensagem": mensagens.add(campos); break;
                case "mural": mural.add(campos); break;
                case "resposta": respostas.add(campos); break;
                case "visto": vistos.add(campos[0] + "|" + campos[1]); break;
                default: throw new IOException("Registro desconhecido: " + linha);
            }
        }
    }

    public static HttpServer iniciar(int porta, Path dados) throws IOException {
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", new ServicoEscolar(dados));
        servidor.start();
        return servidor;
    }

    public static void main(String[] args) throws IOException {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 18088;
        Path dados = Paths.get(args.length > 1 ? args[1] : "stubs/webservice/servicoescolar/dados.txt");
        iniciar(porta, dados);
        System.out.println("Servico escolar substituto em 127.0.0.1:" + porta);
    }

    @Override
    public void handle(HttpExchange troca) throws IOException {
        int status = 200;
        String corpo;
        try {
            String acao = troca.getRequestHeaders().getFirst("SOAPAction");
            acao = acao == null ? "" : acao.replace("\"", "");
            String operacao = acao.substring(Math.max(acao.lastIndexOf('/'), acao.lastIndexOf(':')) + 1);
            Element requisicao = corpoDaRequisicao(troca);
            String resultado = executar(troca.getRequestURI().getPath(), operacao, requisicao);
            corpo = "<" + operacao + "Response xmlns=\"" + requisicao.getNamespaceURI() + "\"><"
                    + operacao + "Result>" + resultado + "</" + operacao + "Result></" + operacao + "Response>";
        } catch (Exception e) {
            status = 500;
            corpo = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] resposta = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
                + "\"><soap:Body>" + corpo + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        troca.sendResponseHeaders(status, resposta.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(resposta);
        }
    }

    static Element corpoDaRequisicao(HttpExchange troca) throws Exception {
        DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
        fabrica.setNamespaceAware(true);
        Element envelope = fabrica.newDocumentBuilder().parse(troca.getRequestBody()).getDocumentElement();
        return filho(filho(envelope, "Body"), null);
    }

    /** Devolve o conteudo (ja em XML) do elemento <operacao>Result. */
    String executar(String caminho, String operacao, Element req) {
        if (caminho.endsWith("/Validacao.asmx")) {
            if (operacao.equals("ValidacaoIdade")) {
                int idade = Integer.parseInt(texto(req, "idade").trim());
                return idade >= 18 ? "Maior de idade" : "Menor de idade";
            }
            if (operacao.equals("RetornaSim")) {
                return "Sim";
            }
        }
        if (caminho.endsWith("/LoginWS.asmx")) {
            Element usu = filho(req, "usuario");
            String[] usuario = autenticar(usu);
            if (operacao.equals("Login")) {
                return usuario != null ? "1" : "0";
            }
            if (operacao.equals("AlterarSenha")) {
                if (usuario == null) {
                    return esc("Usuário ou senha inválidos");
                }
                usuario[1] = texto(req, "novaSenha");
                return "";
            }
        }
        if (caminho.endsWith("/MensagemWS.asmx")) {
            if (operacao.equals("MenuLer")) {
                return menuLer(filho(req, "MenuLer"));
            }
            for (String[] lista : LISTAS) {
                if (operacao.equals(lista[0])) {
                    return listaMensagens(lista[1], usuario(req));
                }
            }
            switch (operacao) {
                case "MuralAcademicoLista": return listaMural();
                case "MensagemResposta": return listaRespostas(texto(req, "pId"));
                case "MensagemResponder": return responder(filho(req, "pResposta"), usuario(req));
                case "MensagemVistoAdicionar":
                    vistos.add(usuario(req)[0] + "|" + texto(req, "idMensagem"));
                    return "";
                case "MensagemVistoRemover":
                    vistos.remove(usuario(req)[0] + "|" + texto(req, "idMensagem"));
                    return "";
                case "MensagemVistoChecar":
                    return vistos.contains(usuario(req)[0] + "|" + texto(req, "idMensagem")) ? "S" : "N";
                default:
            }
        }
        throw new IllegalArgumentException("Operação desconhecida: " + caminho + " " + operacao);
    }

    String[] autenticar(Element usu) {
        String[] usuario = usuarios.stream().filter(u -> u[0].equals(texto(usu, "Username"))).findFirst().orElse(null);
        return usuario != null && usuario[1].equals(texto(usu, "Password")) ? usuario : null;
    }

    /** O usuario do parametro usuario, achado pelo Username. */
    String[] usuario(Element req) {
        return porLogin(texto(filho(req, "usuario"), "Username"));
    }

    String[] porLogin(String login) {
        return usuarios.stream().filter(u -> u[0].equals(login)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Usuário não encontrado: " + login));
    }

    boolean paraUsuario(String[] mensagem, String[] usuario) {
        return mensagem[7].isEmpty() || mensagem[7].equals(usuario[4]);
    }

    String menuLer(Element menu) {
        String[] usuario = porLogin(texto(menu, "Usuario"));
        StringBuilder xml = new StringBuilder(campos(new String[] {"Usuario", "Senha", "Empresa"},
                usuario[0], texto(menu, "Senha"), texto(menu, "Empresa")));
        String[] nomes = {"MensTarefas", "MensProf", "MensCoord", "NotifFalta"};
        String[] tipos = {"Tarefa", "Professor", "Coordenacao", "Falta"};
        for (int i = 0; i < nomes.length; i++) {
            String tipo = tipos[i];
            long naoVistas = mensagens.stream().filter(m -> m[0].equals(tipo) && paraUsuario(m, usuario)
                    && !vistos.contains(usuario[0] + "|" + m[1])).count();
            xml.append(campos(new String[] {nomes[i]}, String.valueOf(naoVistas)));
        }
        long muralNaoVisto = mural.stream().filter(m -> !vistos.contains(usuario[0] + "|" + m[0])).count();
        return xml.append(campos(new String[] {"Mural"}, String.valueOf(muralNaoVisto))).toString();
    }

    String listaMensagens(String tipo, String[] usuario) {
        StringBuilder xml = new StringBuilder();
        for (String[] m : mensagens) {
            if (m[0].equals(tipo) && paraUsuario(m, usuario)) {
                xml.append("<Mensagem>").append(campos(new String[] {"Id", "Titulo", "Texto", "DataMensagem",
                        "NomeAutor", "PerfilAutor", "Turma"}, m[1], m[2], m[3], m[4], m[5], m[6], m[7]))
                        .append("</Mensagem>");
            }
        }
        return xml.toString();
    }

    String listaMural() {
        StringBuilder xml = new StringBuilder();
        for (String[] m : mural) {
            xml.append("<Mural>").append(campos(new String[] {"Id", "Titulo", "Texto", "DataPublicacao",
                    "NomeAutor", "PerfilAutor"}, m)).append("</Mural>");
        }
        return xml.toString();
    }

    String listaRespostas(String idMensagem) {
        StringBuilder xml = new StringBuilder();
        for (String[] r : respostas) {
            if (r[0].equals(idMensagem.trim())) {
                xml.append("<MensagemResposta>").append(campos(new String[] {"IdMensagem", "Id", "Texto",
                        "DataResposta", "NomeParticipante", "PerfilParticipante"}, r)).append("</MensagemResposta>");
            }
        }
        return xml.toString();
    }

    String responder(Element resposta, String[] usuario) {
        String texto = texto(resposta, "Texto");
        if (texto.isBlank()) {
            return esc("O texto da resposta está vazio.");
        }
        String idMensagem = texto(resposta, "IdMensagem").trim();
        if (mensagens.stream().noneMatch(m -> m[1].equals(idMensagem))) {
            return esc("Mensagem não encontrada: " + idMensagem);
        }
        int id = respostas.stream().mapToInt(r -> Integer.parseInt(r[1])).max().orElse(0) + 1;
        String data = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
        respostas.add(new String[] {idMensagem, String.valueOf(id), texto, data, usuario[2], usuario[3]});
        return "";
    }

    static String campos(String[] nomes, String... valores) {
        StringBuilder xml = new StringBuilder();
        for (int i = 0; i < nomes.length; i++) {
            xml.append('<').append(nomes[i]).append('>').append(esc(valores[i])).append("</").append(nomes[i]).append('>');
        }
        return xml.toString();
    }

    /** Primeiro elemento filho com esse nome local (qualquer um, se nome for null). */
    static Element filho(Element pai, String nome) {
        if (pai == null) {
            throw new IllegalArgumentException("Parâmetro ausente: " + nome);
        }
        for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (nome == null || nome.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("Parâmetro ausente: " + nome);
    }

    static String texto(Element pai, String nome) {
        return filho(pai, nome).getTextContent();
    }

    static String esc(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
