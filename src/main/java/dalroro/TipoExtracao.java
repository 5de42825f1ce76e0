package dalroro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.Normalizer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;
import javax.swing.text.MaskFormatter;

//Formulário (dialog) que serve para escolher o tipo da extração que será gerada.

public class TipoExtracao extends JDialog {

	private static final String svn_id = "ORGAO-EXEMPLO $Id: TipoExtracao.java 7307 2017-09-16 14:43:39Z admin $";
	/**
	 * Tying the serial version to the hash of the id string means it changes whenever that string
	 * changes.
	 */
	private static final long serialVersionUID = svn_id.hashCode();

	/**
	 * Static so the choice outlives each dialog instance. It is only written when OK passes
	 * validation, so Cancel leaves the previous choice in place.
	 */
	static ValoresTipoExtracao TipoExtracaoEscolhida;	//Tipo de extração que foi escolhida. 
														//Tem o valor ESTADUAL, MUNICIPAL, ESPECIAL ou IMPORTADA.
	private ValoresTipoExtracao TipoExtracaoEscolhida_Interna;	//Mantém temporariamente o valor utilizado
																//dentro das opções deste Form.

	private int TamMaxDescricaoEspecial = 60;	//Quantidade máxima de caracteres na descrição da Extração Especial
	/**
	 * Upper limit checked against NumBilhetes of each imported line. Values must also fit in an
	 * int, since they are read with Integer.parseInt.
	 */
	private int MAX_NUM_BILHETES = 200000000;	//Quantidade máxima de bilhetes em qualquer Extração
	/**
	 * Upper limit for NumPremios. An imported line is also rejected when NumPremios exceeds its
	 * own NumBilhetes.
	 */
	private int MAX_NUM_PREMIOS = 100000000; //Quantidade máxima de prêmios em qualquer Extração
	
	static String CodigoMunicipio;				//Mantém o código do município se for escolhida a Extração Municipal
	static String NomeMunicipio;				//Mantém o nome do município se for escolhida a Extração Municipal
	static String CodigoEspecial;				//Mantém o código da Extração Especial
	static String DescricaoEspecial;			//Mantém a descrição da Extração Especial
	
	/**
	 * Holds the trimmed path taken from the text field on OK, or restored into that field when the
	 * dialog opens.
	 */
	static String ArquivoImportacaoExtracoes;	//Mantém o nome do arquivo para importação de extrações

	private final JPanel contentPanel = new JPanel();
	private JFormattedTextField textField_CodigoEspecial;
	private JTextField textField_DescricaoEspecial;
	private JComboBox<String> comboBox_CodigoMunicipio;
	private JComboBox<NomeDado> comboBox_NomeMunicipio;
	private JRadioButton rdbtnExtracaoEstadual;
	private JRadioButton rdbtnExtracaoMunicipal;
	private JRadioButton rdbtnExtracaoEspecial;
	private JRadioButton rdbtnImportacaoExtracoes;
	private JTextField textField_ImportacaoExtracoes;
	private JButton btnExplorar;
	
	//Mantém a relação das extrações requiridas no arquivo para importação
	//O arquivo para importação é composto de vários campos separados por ;
	//   Os campos aceitos são:
	//     NumeroSorteio;NumeroExtracao;NumeroBilhetes;NumeroPremios;DescricaoExtracao
	//     NumeroExtracao é 0 para Estadual.
	//     DescricaoExtracao deve estar preenchida e tem dimensão máxima de TamMaxDescricaoEspecial (parâmetro).
	static ArrayList<InfoUmaExtracao> InfoExtracoes;
	
	private String MsgErro;	//Mantém mensagens de erro

	/**
	 * Five-digit text; "00000" means no particular sorteio. It is read by the file filter and by
	 * LerArquivoExtracoes, so it must be set before either runs.
	 */
	static String SorteioNumero;	//Número do Sorteio corrente
	
	//Construção do formulário
	public TipoExtracao() throws ParseException {

		// Loading is done on windowOpened, not in the constructor, so each showing refills the
		// combos and restores the static values. The order matters: the combos must be filled
		// before the codes and names are matched, and the internal type must be set before
		// HabilitarObjetos switches on it.
		addWindowListener(new WindowAdapter() {
	
			@Override
			public void windowOpened(WindowEvent e) {
				LerCodigosMunicipios();	//Leitura dos dados dos Municípios, basicamente para preencher
										//os objetos comboBox_CodigoMunicipio e comboBox_NomeMunicipio
				AcertarCodigoMunicipio();	//Acertando o objeto comboBox_CodigoMunicipio de acordo com o comboBox_NomeMunicipio
				//Recolocando nos objetos o conteúdo das variáveis estáticas CodigoEspecial e DescricaoEspecial
				textField_CodigoEspecial.setText(CodigoEspecial);
				textField_DescricaoEspecial.setText(DescricaoEspecial);
				textField_ImportacaoExtracoes.setText(ArquivoImportacaoExtracoes);
				// If TipoExtracaoEscolhida is still null here, the switch in HabilitarObjetos and
				// on OK throws NullPointerException, so callers must set it first, for example to
				// FALTA_ESCOLHER.
				TipoExtracaoEscolhida_Interna = TipoExtracaoEscolhida;	//Recolocando nos objetos internos o que está em TipoExtracaoEscolhida.
				HabilitarObjetos();	//Habilitando os objetos da tela de acordo com a opção escolhida
			}
			
		});

		setTitle("Escolhendo o Tipo de Extração");
		setResizable(false);
		setBounds(100, 100, 479, 318);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);

		rdbtnExtracaoEstadual = new JRadioButton("Extração Estadual");
		rdbtnExtracaoEstadual.setBounds(28, 23, 113, 23);
		rdbtnExtracaoEstadual.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				//Se escolheu Estadual, habilita/desabilita os controles dos outros tipos de extração
				TipoExtracaoEscolhida_Interna = ValoresTipoExtracao.ESTADUAL;
				HabilitarObjetos();
			}
		});

		rdbtnExtracaoMunicipal = new JRadioButton("Extração Municipal");
		rdbtnExtracaoMunicipal.setBounds(28, 49, 115, 23);
		rdbtnExtracaoMunicipal.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				//Se escolheu Municipal, habilita/desabilita os controles dos outros tipos de extração
				TipoExtracaoEscolhida_Interna = ValoresTipoExtracao.MUNICIPAL;
				HabilitarObjetos();
			}
		});

		comboBox_NomeMunicipio = new JComboBox<NomeDado>();
		comboBox_NomeMunicipio.setBounds(247, 80, 192, 20);
		comboBox_NomeMunicipio.setMaximumRowCount(20);
		comboBox_NomeMunicipio.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuCanceled(PopupMenuEvent e) {
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				// The code combo is resynchronised only when the name list closes, so scrolling
				// through the list does not change the code.
				AcertarCodigoMunicipio();	//Oculta o comboBox_NomeMunicipio então ajustar o código correspondente
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}
		});

		rdbtnExtracaoEspecial = new JRadioButton("Extração Especial");
		rdbtnExtracaoEspecial.setBounds(28, 117, 109, 23);
		rdbtnExtracaoEspecial.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				//Se escolheu Especial, habilita/desabilita os controles dos outros tipos de extração
				TipoExtracaoEscolhida_Interna = ValoresTipoExtracao.ESPECIAL;
				HabilitarObjetos();
			}
		});

		JLabel lblCodigoEspecial = new JLabel("Código:");
		lblCodigoEspecial.setBounds(49, 150, 37, 14);

		// Four digits, matching the "%04d" format of municipality codes, so a special code can be
		// compared against them.
		MaskFormatter mf = new MaskFormatter("####");
		// An empty field reads back as "0000", which parses to 0 and is rejected on OK.
		mf.setPlaceholder("0000");	//Número que mostrará quando não tiver nada no campo
		mf.setPlaceholderCharacter('0');	//Número que mostrará para substituir um dígito
		textField_CodigoEspecial = new JFormattedTextField(mf);
		textField_CodigoEspecial.setBounds(90, 147, 65, 20);
		textField_CodigoEspecial.setColumns(10);

		JLabel lblDescricaoEspecial = new JLabel("Descrição:");
		lblDescricaoEspecial.setBounds(187, 150, 50, 14);

		textField_DescricaoEspecial = new JTextField();
		textField_DescricaoEspecial.setBounds(247, 147, 192, 20);
		textField_DescricaoEspecial.setColumns(10);
		// Limits typed input to TamMaxDescricaoEspecial characters, the same limit applied to
		// descriptions in imported files.
		textField_DescricaoEspecial.setDocument(new FixedLengthPlainDocument(TamMaxDescricaoEspecial));	//Preparando para que só possa ser inseridos um certo número de caracteres

		JLabel lblCodigoMunicipio = new JLabel("Código:");
		lblCodigoMunicipio.setBounds(49, 82, 37, 14);

		comboBox_CodigoMunicipio = new JComboBox<String>();
		comboBox_CodigoMunicipio.setBounds(90, 79, 58, 20);
		comboBox_CodigoMunicipio.setEditable(true);
		comboBox_CodigoMunicipio.setMaximumRowCount(20);
		comboBox_CodigoMunicipio.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuCanceled(PopupMenuEvent e) {
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				AcertarNomeMunicipio();
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}
		});
		
		// Typing in the editable code combo autocompletes against the loaded codes. Control keys
		// and an empty text only resync the name.
		comboBox_CodigoMunicipio.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				int keyChar = e.getKeyChar();	//Obtendo a tecla pressionada

				//Se foi alguma tecla de controle, apenas ajusta o nome do município
				if (keyChar == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(keyChar)) {
					AcertarNomeMunicipio();
					return;
				}
				
				Component c = (Component) e.getSource();	
				@SuppressWarnings("unchecked")
				JComboBox<String> cb = (JComboBox<String>) c.getParent();
				JTextComponent tc = (JTextComponent) cb.getEditor().getEditorComponent();
				int pos = tc.getCaretPosition();
				String str = tc.getText();
				if (str.length() == 0){
					AcertarNomeMunicipio();
					return;
				}
				if (!Character.isDigit(keyChar)){
					tc.setText(str.substring(1));	//Permanecendo apenas a parte direita
					tc.moveCaretPosition(pos-1);
					return;
				}
				
				// Codes have four digits, so anything longer is cut to its first four characters
				// and the caret is kept inside the new text.
				if (str.length() > 4) {
					str = str.substring(0, 4);	//Permanecendo apenas a parte esquerda com 4 caracteres
					tc.setText(str);
					if (pos > str.length()) pos = str.length();
					tc.moveCaretPosition(pos);
				}
				
				int k;
				// Selects the first item whose text starts with what was typed. For example, "01"
				// picks the first code from "0100" up, in file order.
				for (k = 0; k < comboBox_CodigoMunicipio.getItemCount(); k++) {
					String item = comboBox_CodigoMunicipio.getItemAt(k);
					if (item.startsWith(str)) {
						tc.setText(item);
						comboBox_CodigoMunicipio.setSelectedIndex(k);
						tc.setCaretPosition(pos);
						break;
					}
				}
				
				// k reaching the item count means no code starts with the typed text.
				if (k >= comboBox_CodigoMunicipio.getItemCount()) {
					comboBox_CodigoMunicipio.setSelectedIndex(1);
					AcertarCodigoMunicipio();
				}
				AcertarNomeMunicipio();
			}
		});		

		JLabel lblNomeMunicipio = new JLabel("Nome:");
		lblNomeMunicipio.setBounds(206, 83, 31, 14);

		rdbtnImportacaoExtracoes = new JRadioButton("Importação de Extrações");
		rdbtnImportacaoExtracoes.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				//Se escolheu importação de extrações, habilita/desabilita os controles dos outros tipos de extração
				TipoExtracaoEscolhida_Interna = ValoresTipoExtracao.IMPORTADA;
				HabilitarObjetos();
			}
		});
		rdbtnImportacaoExtracoes.setBounds(28, 202, 155, 23);

		btnExplorar = new JButton("...");
		btnExplorar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				BrowseArquivos_Click();
			}
		});
		btnExplorar.setBounds(408, 202, 31, 23);

		textField_ImportacaoExtracoes = new JTextField();
		textField_ImportacaoExtracoes.setColumns(10);
		textField_ImportacaoExtracoes.setBounds(187, 203, 211, 20);

		//Colocando os RadioButtons no mesmo agrupamento
		//Isso faz com que possa estar marcado apenas um dos botões
		ButtonGroup grupo = new ButtonGroup();
		grupo.add(rdbtnExtracaoEstadual);
		grupo.add(rdbtnExtracaoMunicipal);
		grupo.add(rdbtnExtracaoEspecial);
		grupo.add(rdbtnImportacaoExtracoes);

		contentPanel.setLayout(null);
		contentPanel.add(lblCodigoMunicipio);
		contentPanel.add(comboBox_CodigoMunicipio);
		contentPanel.add(rdbtnExtracaoMunicipal);
		contentPanel.add(rdbtnExtracaoEstadual);
		contentPanel.add(lblCodigoEspecial);
		contentPanel.add(textField_CodigoEspecial);
		contentPanel.add(rdbtnExtracaoEspecial);
		contentPanel.add(lblDescricaoEspecial);
		contentPanel.add(lblNomeMunicipio);
		contentPanel.add(textField_DescricaoEspecial);
		contentPanel.add(comboBox_NomeMunicipio);
		contentPanel.add(rdbtnImportacaoExtracoes);
		contentPanel.add(textField_ImportacaoExtracoes);
		contentPanel.add(btnExplorar);
		
		//Parte debaixo do form onde serão colocados os botões OK e Cancelar
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		//Botão OK
		JButton btnOK = new JButton("OK");
		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				//Verificando qual tipo de extração que foi escolhida
				switch(TipoExtracaoEscolhida_Interna) {
				case FALTA_ESCOLHER:	//Faltou escolher o tipo de extração
					JOptionPane.showMessageDialog(null, "Faltou escolher o tipo de extração!", "Escolhendo o Tipo de Extração", JOptionPane.WARNING_MESSAGE);
					break;
				case ESTADUAL:
					TipoExtracaoEscolhida = TipoExtracaoEscolhida_Interna;	//Guardou o tipo de extração escolhida
					setVisible(false);	//Faz invisível o formulário porque terminou a função dele
					break;
				case MUNICIPAL:	//Escolheu Municipal
					//Verificando se foi escolhido um município
					int i = comboBox_CodigoMunicipio.getSelectedIndex();
					// Index 0 holds the empty entry added in LerCodigosMunicipios, so choosing it
					// counts as no municipality.
					if (i == -1 || comboBox_CodigoMunicipio.getItemAt(i).equals("")) {	//Faltou escolher um município
						JOptionPane.showMessageDialog(null, "Faltou escolher o Município para a Extração Municipal!", 
								"Escolhendo o Tipo de Extração", JOptionPane.WARNING_MESSAGE);
						return;
					}

					CodigoMunicipio = comboBox_CodigoMunicipio.getItemAt(i);		//Código do Município escolhido
					NomeMunicipio = AcertarNomeMunicipio();		//Nome do Município escolhido
					
					TipoExtracaoEscolhida = TipoExtracaoEscolhida_Interna;	//Guardou o tipo de extração escolhida
					setVisible(false);	//Faz invisível o formulário porque terminou a função dele

					break;
				case ESPECIAL:	//Escolheu Especial
					// The mask guarantees four digits, so this parse does not fail. For example,
					// "0042" parses to 42.
					int ValorCodigoEspecial = Integer.parseInt(textField_CodigoEspecial.getText());	//Obtém o código da Extração Especial

					//Verificando se o ValorCodigoEspecial não é um código de município
					int j;
					// A special code must not collide with any municipality code. The loop ends
					// early at the match, so j below the item count means a collision.
					for (j=0; j<comboBox_NomeMunicipio.getItemCount(); j++) {
						NomeDado nd = comboBox_NomeMunicipio.getItemAt(j);
						if (nd.Codigo == ValorCodigoEspecial) break;	//O código da Extração Especial é igual ao código de um município. 
					}

					//Verificando se deu algum problema e mostrando uma mensagem de erro
					if (ValorCodigoEspecial == 0) {
						JOptionPane.showMessageDialog(null, "O Código da Extração Especial não pode ter valor 0!", "Escolhendo o Tipo de Extração", JOptionPane.WARNING_MESSAGE);
						return;
					}
					if (j < comboBox_NomeMunicipio.getItemCount()) {
						JOptionPane.showMessageDialog(null, "O Código da Extração Especial não pode ser igual a um Código de Município!", "Escolhendo o Tipo de Extração", 
								JOptionPane.WARNING_MESSAGE);
						return;
					}
					if (textField_DescricaoEspecial.getText().trim().length() == 0) {
						JOptionPane.showMessageDialog(null, "Faltou preencher o campo de Descrição da Extração Especial!", "Escolhendo o Tipo de Extração", JOptionPane.WARNING_MESSAGE);
						return;
					}
					
					CodigoEspecial = textField_CodigoEspecial.getText();	//Código da Extração Especial
					DescricaoEspecial = textField_DescricaoEspecial.getText().trim();	//Descrição da Extração Especial
					
					TipoExtracaoEscolhida = TipoExtracaoEscolhida_Interna;	//Guardou o tipo de extração escolhida
					setVisible(false);	//Faz invisível o formulário porque terminou a função dele

					break;
					case IMPORTADA:	//Escolheu Importada
					if (textField_ImportacaoExtracoes.getText().trim().length() == 0) {
						JOptionPane.showMessageDialog(null, "Faltou fornecer o nome do arquivo de importação das extrações!", "Selecionando Arquivo de Importação de Extrações", 
																									JOptionPane.WARNING_MESSAGE);
						return;
					}
					
					// The path is stored before reading because LerArquivoExtracoes opens the file
					// named in this static field.
					ArquivoImportacaoExtracoes = textField_ImportacaoExtracoes.getText().trim();	//Nome do arquivo de importação de extrações 
					
					//Lendo as informações do arquivo das extrações escolhidas em InfoExtracoes
					if (! LerArquivoExtracoes()) {
						JOptionPane.showMessageDialog(null, "ATENÇÃO: " + MsgErro, "Selecionando Arquivo de Importação de Extrações", JOptionPane.ERROR_MESSAGE);
						return;
					}
					
					TipoExtracaoEscolhida = TipoExtracaoEscolhida_Interna;	//Guardou o tipo de extração escolhida
					setVisible(false);	//Faz invisível o formulário porque terminou a função dele

					break;
				}
			}
		});
		btnOK.setActionCommand("OK");
		buttonPane.add(btnOK);
		getRootPane().setDefaultButton(btnOK);

		//Botão Cancelar
		JButton btnCancelar = new JButton("Cancelar");
		btnCancelar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);	//Faz invisível o formulário porque terminou a função dele
			}
		});
		buttonPane.add(btnCancelar);
	
	}	//Fim do método de construção

	//Ajusta o nome do Município de acordo com o código
	protected String AcertarNomeMunicipio() {
		int i = comboBox_CodigoMunicipio.getSelectedIndex();
		String ret = "";
		
		// -1 means nothing is selected. The empty string is returned and the name combo is left
		// unchanged.
		if (i == -1) return (ret);
		
		for (int j=0; j<comboBox_NomeMunicipio.getItemCount(); j++){
			NomeDado nd = comboBox_NomeMunicipio.getItemAt(j);
			if (nd.Codigo == i){
				comboBox_NomeMunicipio.setSelectedIndex(j);
				ret = nd.Nome;
				break;
			}
		}
		return (ret);
	}

	//Ajusta o Código do Município de acordo com o nome
	protected void AcertarCodigoMunicipio() {
		
		int i = comboBox_NomeMunicipio.getSelectedIndex();	//No comboBox_NomeMunicipio, os códigos são representados como número (no comboBox_CodigoMunicipio são strings)
		if (i == -1) return;
		
		NomeDado nd = comboBox_NomeMunicipio.getItemAt(i);
		comboBox_CodigoMunicipio.setSelectedIndex(nd.Codigo);
	}

	//Verifica quais campos devem ser habilitados de acordo com o tipo de extração escolhido
	protected void HabilitarObjetos() {
		// Sets the radio button directly, since the type may come from the static field rather
		// than a click. Only the controls of the chosen type are enabled.
		switch(TipoExtracaoEscolhida_Interna) {
		case FALTA_ESCOLHER:	//Faltou escolher o tipo de extração	
			comboBox_CodigoMunicipio.setEnabled(false);
			comboBox_NomeMunicipio.setEnabled(false);
			textField_CodigoEspecial.setEnabled(false);
			textField_DescricaoEspecial.setEnabled(false);
			textField_ImportacaoExtracoes.setEnabled(false);
			btnExplorar.setEnabled(false);
			break;
		case ESTADUAL:
			rdbtnExtracaoEstadual.setSelected(true);
			comboBox_CodigoMunicipio.setEnabled(false);
			comboBox_NomeMunicipio.setEnabled(false);
			textField_CodigoEspecial.setEnabled(false);
			textField_DescricaoEspecial.setEnabled(false);
			textField_ImportacaoExtracoes.setEnabled(false);
			btnExplorar.setEnabled(false);
			break;
		case MUNICIPAL:
			rdbtnExtracaoMunicipal.setSelected(true);
			comboBox_CodigoMunicipio.setEnabled(true);
			comboBox_NomeMunicipio.setEnabled(true);
			textField_CodigoEspecial.setEnabled(false);
			textField_DescricaoEspecial.setEnabled(false);
			textField_ImportacaoExtracoes.setEnabled(false);
			btnExplorar.setEnabled(false);
			break;
		case ESPECIAL:
			rdbtnExtracaoEspecial.setSelected(true);
			comboBox_CodigoMunicipio.setEnabled(false);
			comboBox_NomeMunicipio.setEnabled(false);
			textField_CodigoEspecial.setEnabled(true);
			textField_DescricaoEspecial.setEnabled(true);
			textField_ImportacaoExtracoes.setEnabled(false);
			btnExplorar.setEnabled(false);
			break;
		case IMPORTADA:
			rdbtnImportacaoExtracoes.setSelected(true);
			rdbtnExtracaoEspecial.setSelected(false);
			comboBox_CodigoMunicipio.setEnabled(false);
			comboBox_NomeMunicipio.setEnabled(false);
			textField_CodigoEspecial.setEnabled(false);
			textField_DescricaoEspecial.setEnabled(false);
			// The path field stays disabled, so the path can only be filled through the file
			// chooser.
			textField_ImportacaoExtracoes.setEnabled(false);
			btnExplorar.setEnabled(true);
			break;
		}
	}

	//Método para leitura dos dados dos Municípios e prepara o objeto comboBox_CodigoMunicipio e comboBox_NomeMunicipio
	protected void LerCodigosMunicipios() {
	
		//Lendo o arquivo de códigos dos Municípios como recurso
		InputStream entrada = TipoExtracao.class.getResourceAsStream("/dados/CodigosMunicipios.txt");
		InputStreamReader isr;
		try {
			isr = new InputStreamReader(entrada, "ISO-8859-1");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		}
		BufferedReader leitor = new BufferedReader(isr);
		
		ArrayList<NomeDado> cods = new ArrayList<NomeDado>();
		// The first entry is an empty placeholder, so real codes start at index 1 of this combo.
		comboBox_CodigoMunicipio.addItem("");
		String linha;
		try {
			while((linha = leitor.readLine()) != null) {
				String[] partes = linha.split(";");
				if (partes.length != 2) continue;
				NomeDado nd = new NomeDado();
				nd.Nome = partes[1];
				nd.Codigo = Integer.parseInt(partes[0]);
				cods.add(nd);
				// Zero-padded to four digits. For example, code 42 is shown as "0042".
				comboBox_CodigoMunicipio.addItem(String.format("%04d", nd.Codigo));
			}
		} catch (IOException e) {
			// On a read error the combos keep whatever was added before the failure, and sorting
			// is skipped.
			return;
		} finally {
			try {
				leitor.close();	//Fechando o recurso, também no caso de erro
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		//Ordenando em ordem alfabética
		Collections.sort(cods, new Comparator<NomeDado>() {
			public int compare(NomeDado p1, NomeDado p2) {
				String n1 = Normalizer.normalize(p1.Nome, Normalizer.Form.NFD);
				Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
				n1 = pattern.matcher(n1).replaceAll("");

				String n2 = Normalizer.normalize(p2.Nome, Normalizer.Form.NFD);
				n2 = pattern.matcher(n2).replaceAll("");

				return n1.compareTo(n2);
			}
		});

		// Matches the empty entry of the code combo. Code 0 is also the value used for the state
		// draw in imported files.
		NomeDado p1 = new NomeDado();
		p1.Codigo = 0;
		p1.Nome = "";
		comboBox_NomeMunicipio.addItem(p1);
		for (int i=0; i<cods.size(); i++){
			comboBox_NomeMunicipio.addItem(cods.get(i));
		}

		JTextComponent tc = (JTextComponent) comboBox_CodigoMunicipio.getEditor().getEditorComponent();
		// CodigoMunicipio is compared as text, so it must hold the four-digit form, such as
		// "0042", to be selected.
		tc.setText(CodigoMunicipio);	//Mostrando o código do Município que estava em parâmetro
		for (int k = 0; k < comboBox_CodigoMunicipio.getItemCount(); k++) {
			String item = comboBox_CodigoMunicipio.getItemAt(k);
			if (item.equals(CodigoMunicipio)) {
				comboBox_CodigoMunicipio.setSelectedIndex(k);
				break;
			}
		}

		AcertarNomeMunicipio();
	}
	
	//Se o botão Browse/Explorar foi acionado então mostra uma caixa de seleção de arquivos
	private void BrowseArquivos_Click() {		
		
        JFileChooser fc = new JFileChooser();		//Criando o seletor para selecionar o arquivo com os parâmetros para sorteio
        fc.setDialogTitle("Escolhendo o arquivo para importar ...");
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        
        // The default filter is saved and added back after the specific one, so the specific
        // filter comes first in the list.
        FileFilter ff = fc.getFileFilter();	//Guardando o filtro padrão para recolocá-lo depois do filtro específico
        fc.setAcceptAllFileFilterUsed(false);
        fc.addChoosableFileFilter(new FileFilter(){
        	private String NomeArq = "NFG_PARAMETROS_SORTEIO_";
        	private String Extensao = "csv";

        	@Override
        	public boolean accept(File arquivo) {
        		if (arquivo.isDirectory()) {
        			// Directories are always accepted so the user can browse into them.
        			return true;
        		}
        		
        		String Nome = "";
        		// For "00000" any NFG_PARAMETROS_SORTEIO_ file is accepted. Otherwise the name
        		// must include the number, as in NFG_PARAMETROS_SORTEIO_00123_x.csv. The prefix
        		// check ignores case because the name is uppercased; the extension check
        		// lowercases it.
        		if (SorteioNumero.equals("00000"))
        			Nome = NomeArq;
        		else
        			Nome = NomeArq + SorteioNumero + "_";
        			
               	if (arquivo.getName().toUpperCase().startsWith(Nome) && 
               												arquivo.getName().toLowerCase().endsWith(Extensao))
               		return true;
                else
                	return false;
        	}
        
        	public String getDescription() {
        		String ret = NomeArq;
        		if (SorteioNumero.equals("00000"))
        			ret += "*" + "." + Extensao;
        		else
        			ret += SorteioNumero + "_" + "*" + "." + Extensao;
        		return ret;
		    }
        });
        fc.addChoosableFileFilter(ff);
       
		int returnVal = fc.showOpenDialog(getParent());

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			textField_ImportacaoExtracoes.setText(fc.getSelectedFile().getAbsolutePath());
		}
	}

	//Lendo o arquivo de informações das extrações
	//Devolve TRUE ou FALSE
	//Em caso de problemas, coloca a mensagem em MsgErro
	protected boolean LerArquivoExtracoes() {
		BufferedReader br = null;
		int ContaLinhas = 0;
		String linha = "";
		String Separador = ";";
		// The list is replaced at every call, so a failed import never mixes with lines from an
		// earlier file.
		TipoExtracao.InfoExtracoes = new ArrayList<TipoExtracao.InfoUmaExtracao>();
		       
		try {
			//Abrindo o arquivo de Parâmetros para Sorteio 
			br = new BufferedReader(new FileReader(ArquivoImportacaoExtracoes));
			int NumSorteio = -1;
			// 0, from "00000", disables the check that each line belongs to the requested sorteio.
			int NumSorteioPedido = Integer.parseInt(SorteioNumero);
			while ((linha = br.readLine()) != null) {
				ContaLinhas++;

				//Separando os campos
				String[] Campos = linha.split(Separador);
				// Four fields are required and the fifth, the description, is optional. Because
				// split drops trailing empty strings, a line ending in ";" has four fields.
				if (Campos.length < 4 || Campos.length > 5){
					br.close();
					MsgErro = "Na linha " + ContaLinhas + " do arquivo " + ArquivoImportacaoExtracoes + 
							  " a quantidade de campos está incorreta!";
					return(false);
				}
				
				//Verificando se estão todos preenchidos e válidos
				//NumeroSorteio;NumeroExtracao;NumeroBilhetes;NumeroPremios;DescricaoExtracao
				int i0 = 0;	//Indexador do vetor Campos
				int i1 = 1;	//Indexador do campo
				while(i0 < Campos.length) {
					Campos[i0] = Campos[i0].trim();
					if (Campos[i0].length() == 0){
						br.close();
						MsgErro = "Na linha " + ContaLinhas + " do arquivo " + ArquivoImportacaoExtracoes + "\n" + 
								  "o campo " + i1 + " está vazio!";
						return(false);
					}
					// Fields 1 to 4 may only contain digits. A ';' cannot occur here, since it was
					// the split separator. Field 5, the description, is free text.
					if (i1 != 5 && ! Campos[i0].matches("[0-9;]*")){
						br.close();
						MsgErro = "Na linha " + ContaLinhas + " do arquivo " + ArquivoImportacaoExtracoes + "\n" + 
						  "o campo " + i1 + " possui caracteres inválidos!";
						return(false);
					}
					i0++;
					i1++;
				}
				
				//Verificando se o número do sorteio está correto
				InfoUmaExtracao UmaExtracao = new InfoUmaExtracao();			
				UmaExtracao.NumSorteio = Integer.parseInt(Campos[0]);
				
				if (UmaExtracao.NumSorteio > 99999 || UmaExtracao.NumSorteio < 1){
					br.close();
					MsgErro = "Na linha " + ContaLinhas + " do arquivo " + ArquivoImportacaoExtracoes + "\n" + 
							  "o número do sorteio é incorreto! " + UmaExtracao.NumSorteio;
					return(false);
				}
				
				if (NumSorteioPedido > 0 && NumSorteioPedido != UmaExtracao.NumSorteio){
					br.close();
					MsgErro = "Na linha " + ContaLinhas + " do arquivo " + ArquivoImportacaoExtracoes + "\n" + 
							  "contém o número do sorteio " + String.format("%05d", UmaExtracao.NumSorteio) + " e deveria ser " + SorteioNumero + "!";
					return(false);
				}
				
				//Verifica se o número do sorteio está correto
				//Lembrando que NumSorteio mantém o número do sorteio e foi inicializado com -1 na primeira vez
				if (NumSorteio == -1)
					NumSorteio = UmaExtracao.NumSorteio;
				else
					if (NumSorteio != UmaExtracao.NumSorteio){
						MsgErro = "Na linha " + ContaLinhas + " do arquivo " + ArquivoImportacaoExtracoes + "\n" + 
								  "o número do sorteio é incorreto! " + UmaExtracao.NumSorteio + 
								  " e deveria ser " + NumSorteio + ".";
						br.close();
						return(false);
					}
				
				//Número da extração
				UmaExtracao.NumExtracao = Integer.parseInt(Campos[1]);
				if (UmaExtracao.NumExtracao > 9999 || UmaExtracao.NumExtracao < 0){
					br.close();
					MsgErro = "Na linha " + ContaLinhas + " do arquivo " + ArquivoImportacaoExtracoes + "\n" + 
							  "o número da extração é incorreto! " + UmaExtracao.NumExtracao;
					return(false);
				}
				
				//Verifica - se for o caso - se o número da extração corresponde a um município (0 já corresponde a estadual)
				if (UmaExtracao.NumExtracao != 0){
					NomeDado nd = null;

					int j;
					// Matches against the name combo, so the municipalities must already be loaded
					// by windowOpened.
					for (j=0; j<comboBox_NomeMunicipio.getItemCount(); j++) {
						nd = comboBox_NomeMunicipio.getItemAt(j);
						if (nd.Codigo == UmaExtracao.NumExtracao)
							break;	//Encontrou o código do município
					}
					
					if (j < comboBox_NomeMunicipio.getItemCount()) {
						UmaExtracao.TipoExtracao = ValoresTipoExtracao.MUNICIPAL;
						UmaExtracao.NomeMunicipio = nd.Nome;
						UmaExtracao.NomeExtracao = "Extração de " + nd.Nome;
					}
					else {
						//Extração Especial: a descrição é obrigatória
						if (Campos.length != 5){
							br.close();
							MsgErro = "Na linha " + ContaLinhas + " do arquivo " + ArquivoImportacaoExtracoes + "\n" + 
									              		  "está faltando a descrição da Extração Especial " + UmaExtracao.NumExtracao + "!";
							return(false);
						}
						
						if (Campos[4].length() == 0) {
							br.close();
							MsgErro = "Na linha " + ContaLinhas + " do arquivo " + ArquivoImportacaoExtracoes + "\n" + 
												      "faltou preencher a descrição da Extração Especial " + UmaExtracao.NumExtracao + "!";
							return(false);
						}
						if (Campos[4].length() > TamMaxDescricaoEspecial){
							br.close();
							MsgErro = "Na linha " + ContaLinhas + " do arquivo " + ArquivoImportacaoExtracoes + "\n" + 
														      "a descrição da Extração Especial " + UmaExtracao.NumExtracao + " possui " + Campos[4].length()
							               				  + " caracteres mas o máximo é " + TamMaxDescricaoEspecial + "!";
							return(false);
						}
						
						UmaExtracao.DescricaoEspecial = Campos[4];
						UmaExtracao.TipoExtracao = ValoresTipoExtracao.ESPECIAL;
						UmaExtracao.NomeExtracao = Campos[4];
					}

				}	//Fim da verificação - se for o caso - do número da extração corresponder a um município
				else {	//Extração Estadual
					UmaExtracao.TipoExtracao = ValoresTipoExtracao.ESTADUAL;
					UmaExtracao.NomeExtracao = "Extração Estadual";
				}
				
				//Verificando se o número da extração não está duplicado
				for(int i=0; i<InfoExtracoes.size(); i++){
					if (InfoExtracoes.get(i).NumExtracao == UmaExtracao.NumExtracao){
						br.close();
						MsgErro = "Na linha " + ContaLinhas + " do arquivo " + ArquivoImportacaoExtracoes + "\n" + 
													  "o número da extração está duplicado! " + UmaExtracao.NumExtracao;
						return(false);
					}
				}
				
				UmaExtracao.NumBilhetes = Integer.parseInt(Campos[2]);
				if (UmaExtracao.NumBilhetes > MAX_NUM_BILHETES || UmaExtracao.NumBilhetes < 1){
					br.close();
					MsgErro = "Na linha " + ContaLinhas + " do arquivo " + ArquivoImportacaoExtracoes + "\n" + 
									          "o número de bilhetes é incorreto! " + UmaExtracao.NumBilhetes;
					return(false);
				}
				
				UmaExtracao.NumPremios = Integer.parseInt(Campos[3]);
				// Rules for NumPremios: between 1 and MAX_NUM_PREMIOS, and no more than
				// NumBilhetes. For example, 10 bilhetes and 11 prêmios is rejected.
				if (UmaExtracao.NumPremios > MAX_NUM_PREMIOS || 
						UmaExtracao.NumPremios < 1 || UmaExtracao.NumPremios > UmaExtracao.NumBilhetes){
					br.close();
					MsgErro = "Na linha " + ContaLinhas + " do arquivo " + ArquivoImportacaoExtracoes + "\n" + 
											  "o número de prêmios é incorreto! " + UmaExtracao.NumPremios;
					return(false);
				}
				
				//Se chegou aqui, a extração está OK
				InfoExtracoes.add(UmaExtracao);
			}

		} 
		catch (IOException e1) {
			MsgErro = "Deu erro de leitura no arquivo " + ArquivoImportacaoExtracoes + "!\n" + e1.getMessage();
			return(false);
		}
		catch (NumberFormatException e1) {	//Número com dígitos demais para um int
			MsgErro = "Na linha " + ContaLinhas + " do arquivo " + ArquivoImportacaoExtracoes + "\n" + 
					  "há um número grande demais! " + e1.getMessage();
			try {
				br.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			return(false);
		}
		
		//Fechando o arquivo		
		try {
			// Closed here only on the success path; each early return closes the reader itself. If
			// close fails, the method reports failure even though all lines were valid.
			br.close();
		} catch (IOException e) {
			MsgErro = "Não conseguiu fechar o arquivo " + ArquivoImportacaoExtracoes + "!\n" + e.getMessage();
			return(false);
		}
					
		return(true);	//Conseguiu abrir o arquivo e ler todas as linhas com valores OK!
	}
	
	//Os tipos de extração possíveis
	enum ValoresTipoExtracao {
		/**
		 * Marks a dialog with no choice yet. OK refuses it and all input controls stay disabled.
		 */
		FALTA_ESCOLHER,	//Usado aqui localmente para acertar a inicialização
		ESTADUAL,		//Valor de extração escolhida
		MUNICIPAL,
		ESPECIAL,
		IMPORTADA	//Importadas de arquivo texto
	}

	//Mantém nome e código de um Município
	@SuppressWarnings("unused")
	private class NomeDado {
		String Nome;
		int Codigo;
		@Override
		public String toString() { return Nome; }
	}

	//Mantém os dados de uma importação de extração
	class InfoUmaExtracao {
		ValoresTipoExtracao TipoExtracao;
		String NomeExtracao;		//Um texto com o nome da extração
		int NumSorteio;				//Número do sorteio
		int NumExtracao;			//0 para Extração Estadual, senão número de Município da Extração Municipal ou qualquer número para Extração Especial.
		String NomeMunicipio;		//Se for o caso, nome do Município
		int NumBilhetes;			//Qt de bilhetes
		int NumPremios;				//Qt de prêmios sorteados
		String DescricaoEspecial;	//Descrição da Extração Especial
	}
}
