package com.obvavan.utils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DOMXMLUtil {

	
			
	    Element rootElement; 
	    public HashMap<String, Integer> myHm = new HashMap<String, Integer>();

	    /**
	     * S'occupe de remplir myHm avec les expressions xpath du document et leur nombre d'occurrences
	     * @param xmlFile
	     */
	    public  void fillXpathExpression(String xmlFile) { 	
	    	
	    	System.out.println("DOMXMLUtil. fillXpathExpression coucou0");
	        Document document = parse(xmlFile);    
	        // parse has reported the error; myHm stays empty
	        if (null == document) return;
	        
	    	System.out.println("DOMXMLUtil. fillXpathExpression coucou1");
	        
	        // The document's children are the root element plus any top-level comments, doctype or
	        // processing instructions; comments and the doctype are skipped in the walk.
	        rootElement = null;
	        NodeList nodeList = document.getChildNodes();
	        int iLength = nodeList.getLength();
	    	
	        for (int i=0; i < iLength; i++){
	        	Node node = nodeList.item(i); 	  
	            getXpathExpression(node, null);
	        }
	        // rootElement is only set after the walk, so during each walk it is null and path
	        // building climbs up to the document node.
	        rootElement = document.getDocumentElement(); 
	    } 

	    private  void getXpathExpression(Node node, Node parentNode)    { 	
	        if (node.getNodeType() == Node.COMMENT_NODE ||
	        	node.getNodeType() ==	Node.DOCUMENT_TYPE_NODE
	        ) return; 
	        
	       // Determine the PATH to the root element 
	        String path = determinePathToRoot(node, ""); 	
	        switch(node.getNodeType())    { 
	            case Node.TEXT_NODE: 
	            case Node.CDATA_SECTION_NODE: 
	            case Node.PROCESSING_INSTRUCTION_NODE:    
//	                Count the value of that particular Node                                                   
	            	String key = (path + node.getNodeValue()).trim();
	                if ( myHm.containsKey(key))	myHm.put(key, (myHm.get(key)).intValue() + 1);
		            else myHm.put(key, 1);
	                break; 
	            default: 
	                break; 
		        } 	              
	        // Note : We're not just indexing the attribute VALUES, we're indexing the attribute paths as 	
	        // well, to allow these queries. 	
	        if (node.hasAttributes()) { 	      	
	            NamedNodeMap nnp = node.getAttributes();  	
	            int attributes = nnp.getLength();                 
	            for (int t=0; t < attributes; t++) {   
	                Attr attr = (Attr) nnp.item(t); 	                   
	                StringBuffer sb = new StringBuffer(path);                               
	                // E.g. id="1" on element b inside a gives the key a/b/@id="1".
	                sb.append("@").append(attr.getName()).append("=\"").append( attr.getValue()).append("\"");  
	                
	                String key = sb.toString().trim();
	                if ( myHm.containsKey(key))	myHm.put(key, (myHm.get(key)).intValue() + 1);
		            else myHm.put(key, 1);
	            } 	        
	        } 	          
	        // Recur through the child nodes 	      
	        if (node.hasChildNodes()) { 
	            NodeList list = node.getChildNodes(); 	           
	            int len = list.getLength();                  
	            for (int t=0; t < len; t++){
	                getXpathExpression(list.item(t), node); 
	            }
	        } 	        
	    }
		
	    /**
	     * Prepends each element name while climbing parents and stops once the parent is
	     * rootElement; non-element nodes add nothing to the path.
	     */
	    private  String determinePathToRoot(Node node, String path) 	{ 		
	    	StringBuilder sb = new StringBuilder(); 	
	    	if ( node.getNodeType() == Node.ELEMENT_NODE ) 			
	    		path = sb.append(node.getNodeName()).append("/").append(path).toString();	    	 		
	    	if ( node.getParentNode()!= rootElement ) 	      		
	    		path = determinePathToRoot(node.getParentNode(), path);	    	 		
	    	return path; 	
	    }
	
		    
		public static NodeList getNodeList(String xmlFile) {
			
			Document document = null;
			NodeList nodeList;
			// "*" matches every element, in document order.
			document = parse(xmlFile);
			// null, as parse, when the file cannot be parsed
			if (null == document) return null;
			nodeList = document.getElementsByTagName("*");
			
			int iLength = nodeList.getLength();
			for (int i=0; i < iLength; i++){
				System.out.println("NodeName ="+nodeList.item(i).getNodeName());
				System.out.println("LocalName ="+nodeList.item(i).getLocalName());
				System.out.println("NodeType ="+nodeList.item(i).getNodeType());
				System.out.println("Prefix ="+nodeList.item(i).getPrefix());
				System.out.println("Value ="+nodeList.item(i).getNodeValue());
				System.out.println("NameSpace ="+nodeList.item(i).getNamespaceURI()+"\n\n");
	        }

			
			return parse(xmlFile).getElementsByTagName("*");
		}
		/**
		 * Fonction parse un fichier xml en prenant soin de désactiver les contrôles et d'ignorer les entités
		 * @param xmlFile : fichier xml en entrée
		 * @return le document, ou null en cas d'erreur
		 */
		public static Document parse(String xmlFile) {
			Document document = null;
			System.out.println("DOMXMLUtil.parse coucou0");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			
			
			dbf.setValidating(false); 
			// Namespace awareness lets getLocalName and getNamespaceURI return values for
			// elements, as printed by getNodeList.
			dbf.setNamespaceAware(true);
			
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				System.out.println("DOMXMLUtil.parse coucou1");
				
				// Empêche la lecture d'un fichier "DTD"
				db.setEntityResolver(new EntityResolver() {
					/**
					 * @see org.xml.sax.EntityResolver#resolveEntity(java.lang.String,
					 *      java.lang.String)
					 */
					public InputSource resolveEntity(String publicId, String systemId)
							throws SAXException, IOException
					{
						// Answers every external entity or DTD request with empty input, so
						// nothing is read from the systemId location.
						return new InputSource(new StringReader(""));
					}
				});

				 document = db.parse(new File(xmlFile));
				System.out.println("DOMXMLUtil.parse coucou2");
				return document;
			} catch (SAXParseException spte) {
				System.out.println("\n** Parsing error , line " + spte.getLineNumber() + ", uri " + spte.getSystemId());
				System.out.println(" " + spte.getMessage());

				// Use the contained exception, if any

				Exception x = spte;
				// A SAXParseException may wrap the exception that caused it; that cause's trace is
				// printed instead.
				if (spte.getException() != null)
					x = spte.getException();
				x.printStackTrace();
			} catch (SAXException sxe) {
				// Error generated during parsing)
				Exception x = sxe;
				if (sxe.getException() != null)
					x = sxe.getException();
				x.printStackTrace();
			} catch (ParserConfigurationException pce) {
				// Parser with specified options can't be built
				pce.printStackTrace();

			} catch (IOException ioe) {
				// I/O error
				ioe.printStackTrace();
			}

			return null;
		}
		
		
	
}
