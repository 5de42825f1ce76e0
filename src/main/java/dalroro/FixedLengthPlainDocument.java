package dalroro;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

//Documento de texto que aceita no máximo uma certa quantidade de caracteres.
//Uma inserção que passaria desse limite é recusada inteira.

public class FixedLengthPlainDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;

	private int TamMax;	//Quantidade máxima de caracteres no documento

	public FixedLengthPlainDocument(int TamMax) {
		this.TamMax = TamMax;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		// The whole insertion is refused, never cut short. With a limit of 60 and 60 characters
		// already present, inserting "x" is dropped. A null string is ignored.
		if (str == null || getLength() + str.length() > TamMax) return;	//Passaria do limite: não insere
		super.insertString(offs, str, a);
	}
}
