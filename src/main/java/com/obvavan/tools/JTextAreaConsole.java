/*
 * Acts as an output stream that appends each byte as a character to a Swing text area and inserts
 * a line break once a line passes the area's column count.
 */
package com.obvavan.tools;

import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JTextArea;

public class JTextAreaConsole  extends OutputStream
{
	private JTextArea textControl;
	private int counter = 0;
	
	public JTextAreaConsole(JTextArea textArea){
		super();
		textControl = textArea;
		textControl.setVisible(true);
		

	}
	@Override
	public synchronized void write(int myByte) throws IOException {
		// With 40 columns, the 41st character of the first line comes after an inserted newline; a
		// written newline resets the count, and 0 columns wraps before every byte.
		counter = counter +1;
		if (counter > textControl.getColumns()){
			textControl.append("\n");
			counter = 0;
		}
		if(String.valueOf((char) myByte).equals("\n")){
			counter =0;
		}
		textControl.append(String.valueOf((char) myByte));	
	}
	/**
	 * @return the textControl
	 */
	public JTextArea getTextControl() {
		return textControl;
	}
	/**
	 * @param textControl the textControl to set
	 */
	public void setTextControl(JTextArea textControl) {
		this.textControl = textControl;
	}
	

}
