/*
 * Empty class with only a no-argument constructor; it holds no state.
 */
package br.com.daldeto;

public class Participante {

	public Participante() {

	}

}
