/*
 * Constant SOAP settings: one shared namespace, three service URLs from getURL, getLoginURL and
 * getMensagemURL, and a pair of getters for each remote operation. Each pair gives the SOAPAction
 * string and the bare method name. Every Action value is the namespace followed by its method
 * name, so both getters of a pair must change together. In a ksoap2 call, as Teste shows, the
 * namespace and method name build the SoapObject, and the action is passed to HttpTransportSE.call
 * alongside a URL. Every getter returns a fresh literal with no state or caching.
 */
package br.com.daldeto;

public class WebServiceConfig {

	public String getNamespace() {

		// This is the prefix of every Action string below, but those are separate literals.
		// Changing the namespace here therefore needs a matching edit to each action.
		return "http://app-ns.example/";
	}

	public String getURL() {

		return "http://ws-host.example/Controllers/WebService.asmx";

	}

	// -----------------------------------------------

	public String getValidaIdadeAction() {
		// Example of the rule: the namespace string followed by ValidacaoIdade, which is exactly
		// what getValidaIdadeMethod returns.
		return "http://app-ns.example/ValidacaoIdade";
	}

	public String getValidaIdadeMethod() {
		// Method names become SOAP element names, which are case-sensitive, so each must equal the
		// suffix of its paired action character for character.
		return "ValidacaoIdade";
	}

	// -----------------------------------------------

	public String getLoginURL() {

		return "http://ws-host.example/Controllers/LoginWS.asmx";
	}

	public String getLoginAction() {
		return "http://app-ns.example/Login";
	}

	public String getLoginMethod() {
		return "Login";
	}
	
	
	public String getAlterarSenhaAction() {
		return "http://app-ns.example/AlterarSenha";
	}

	public String getAlterarSenhaMethod() {
		return "AlterarSenha";
	}
	

	// -----------------------------------------------

	public String getMensagemURL() {
		return "http://ws-host.example/Controllers/MensagemWS.asmx";
	}
	
	
	/**
	 * The Login, AlterarSenha and message operations below follow the same pattern of namespace
	 * plus method name.
	 */
	public String getMensagemMenuLerAction() {
		return "http://app-ns.example/MenuLer";
	}
	
	public String getMensagemMenuLerMethod() {
		return "MenuLer";
	}
	
	// TAREFAS
	// -----------------------------------------------
	public String getMensagemTarefaListaAction() {
		return "http://app-ns.example/TarefaLista";
	}
	
	public String getMensagemTarefaListaMethod() {
		return "TarefaLista";
	}

	// Professor
	// -----------------------------------------------
	public String getMensagemProfessorListaAction() {
		return "http://app-ns.example/MensagensProfessorLista";
	}
	
	public String getMensagemProfessorListaMethod() {
		return "MensagensProfessorLista";
	}
	
	// Coordenação
	// -----------------------------------------------
	public String getMensagemCoordenacaoListaAction() {
		return "http://app-ns.example/MensagensCoordenacaoLista";
	}

	public String getMensagemCoordenacaoListaMethod() {
		return "MensagensCoordenacaoLista";
	}
	
	// Direção
	// -----------------------------------------------
	public String getMensagemDirecaoListaAction() {
		return "http://app-ns.example/MensagensDirecaoLista";
	}
	
	public String getMensagemDirecaoListaMethod() {
		return "MensagensDirecaoLista";
	}
	
	
	
	// Notificações
	// -----------------------------------------------
	public String getNotificacaoFaltaListaAction() {
		return "http://app-ns.example/NotificacoesFaltaLista";
	}
	
	public String getNotificacaoFaltaListaMethod() {
		return "NotificacoesFaltaLista";
	}
	
	
	// Mural Acadêmico
	// -----------------------------------------------
	public String getMuralAcademicoListaAction() {
		return "http://app-ns.example/MuralAcademicoLista";
	}
	
	public String getMuralAcademicoListaMethod() {
		return "MuralAcademicoLista";
	}
	
	
	
	// Resposta
	// -----------------------------------------------
	public String getMensagemRespostaAction() {
		return "http://app-ns.example/MensagemResposta";
	}
	
	public String getMensagemRespostaMethod() {
		return "MensagemResposta";
	}
	
	
	
	// Visto
	// -----------------------------------------------
	public String getMensagemVistoAdicionarAction() {
		return "http://app-ns.example/MensagemVistoAdicionar";
	}
	
	public String getMensagemVistoAdicionarMethod() {
		return "MensagemVistoAdicionar";
	}
	
	public String getMensagemVistoRemoverAction() {
		return "http://app-ns.example/MensagemVistoRemover";
	}
	
	public String getMensagemVistoRemoverMethod() {
		return "MensagemVistoRemover";
	}
	
	
	public String getMensagemVistoChecarAction() {
		return "http://app-ns.example/MensagemVistoChecar";
	}
	
	public String getMensagemVistoChecarMethod() {
		return "MensagemVistoChecar";
	}
	
	
	public String getMensagemResponderAction() {
		return "http://app-ns.example/MensagemResponder";
	}
	
	public String getMensagemResponderMethod() {
		return "MensagemResponder";
	}
	
}
