/*
 * Runs uploads in the background for every entry in CreateConnectionsSSH.tabUpload. Each entry's
 * whitespace-separated server selectors are resolved against the keys of
 * CreateConnectionsSSH.hmConn. For each matching server, the entry is rewritten in place with that
 * server id and remote path. The remote directory is then checked with a cd;pwd command before
 * ScpTo copies the file. Progress goes into the static UploadsDialog.jtaContent string, which is
 * pushed whole into the dialog's text area after every change, ending with the elapsed time.
 */
package com.obvavan.ssh.gui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class MyUploadThread extends Thread {
			/**
			 * Dialog whose text area shows the progress log.
			 */
			UploadsDialog upDg; 
			public MyUploadThread(UploadsDialog upDg) 
			{
				this.upDg=upDg;
			}
			
			public void run()
			{
				
				long startTime = System.currentTimeMillis();
				
				// jtaContent is a static string, so each step rebuilds it with the new text
				// appended and then re-sets the entire text area.
				UploadsDialog.jtaContent = new StringBuilder(UploadsDialog.jtaContent).append("\n Begin  Upnloading Files :\n ").toString();
				
				upDg.getJta().setText(UploadsDialog.jtaContent);
				
				UploadsDialog.jtaContent = new StringBuffer(UploadsDialog.jtaContent).append("\n Begin  Uploading Files :\n ").toString();
				upDg.getJta().setText(UploadsDialog.jtaContent);
				UploadFile up;
				
				int nb=CreateConnectionsSSH.tabUpload.length;
				 
				
				// The set of connected server ids is read once and used by every selector form
				// below.
				Set<String> es=CreateConnectionsSSH.hmConn.keySet();
					
				
				for( int j=0;j<nb;j++)
				{
					String tablocalserver[]=CreateConnectionsSSH.tabUpload[j].getIdServer().split("\\s+");
				    // The remote path is captured before the loop because the entry's own remote
				    // file is overwritten for each server, which would remove the "<server>"
				    // placeholder for later servers.
				    String locremote=CreateConnectionsSSH.tabUpload[j].getRemoteFile();
				        List<String> tab=new ArrayList<String>();
				        List<String> seenIps=new ArrayList<String>();
				    	
				    for(int k=0;k<tablocalserver.length;k++)
				    {
				    	// Each selector token builds its own target list, and an empty token from
				    	// leading whitespace matches no branch, so it leaves the list empty.
				    	tab.clear();
				    	seenIps.clear();
				    	// "allip", in any case, keeps the first id the key-set iterator yields for
				    	// each IP address. An IP is marked seen even when its id is blank and
				    	// skipped.
				    	if(tablocalserver[k].toLowerCase().equals("allip"))
				    	{
				    		// one server per distinct IP address
				    		Iterator<String> eim = es.iterator();
				    		
				    		while(eim.hasNext())
							{
				    			
				    			String idserv=eim.next();
				    			String servIp=CreateConnectionsSSH.hmConn.get(idserv).getIPAddress();
				    			boolean ipAlreadyTested = false;
				    			
				    			
					    			
					    			if( seenIps.contains(servIp) )
					    			{
					    				ipAlreadyTested = true;
					    			}
					    				
					    			else
					    			{
					    				seenIps.add(servIp);
					    			}
					    				

					    			if(!ipAlreadyTested)
					    			{
					    				if(idserv.trim().length()>0)
						    				tab.add(idserv);
					    			}
					    			
					    			
				    		}

				    	} else
				    	if(tablocalserver[k].equals("*"))
				    	{
				    		tab.clear();
				    		Iterator<String> eim = es.iterator();
				    		
				    		while(eim.hasNext())
							{
				    			
				    			String idserv = eim.next();
				    			
				    			if(idserv.trim().length() > 0)
				    			{
				    				tab.add(idserv);
				    			}
				    		}
				    	}
				    	else if( (tablocalserver[k].trim().length() > 1 ) && tablocalserver[k].contains("*") )
						{
				    		tab.clear();
				    		String phrase = tablocalserver[k];
				    		Iterator<String> eim = es.iterator();	
				    		
				    		// each '*' becomes the regex wildcard ".*", matched against the whole id
				    		String partialServ = "";
				    		int longueurPhraseServ = phrase.length();
				    		for(int h=0;h<longueurPhraseServ;h++)
				    		{
				    			char c = phrase.charAt(h);
				    			
				    			if( c != '*' )
				    				partialServ += c;
				    			else
				    				partialServ += ".*";
				    			
				    		}
				    		
				    		Pattern p = Pattern.compile(partialServ);
				    		while(eim.hasNext())
							{
				    			
				    			String serv=eim.next();
				    			
				    			Matcher m = p.matcher(serv);
				    			
				    			if(m.matches())
					    			tab.add(serv);
				    		}
				    		
						}
				    	else if(tablocalserver[k].trim().length()>0)
				    	{

    
				    		tab.clear();
				    		
				    		// A plain id is looked up trimmed and used only if it is connected.
				    		if( es.contains(tablocalserver[k].trim()) )
				    		{
				    			tab.add(tablocalserver[k]);	
				    		}
				    		
				    	}
				    	
						for (Iterator<String> it = tab.iterator(); it.hasNext(); ) {
						    String elem = it.next();
						    CreateConnectionsSSH.tabUpload[j].setIdServer(elem);
						    // Substitutes the current server id into every "<server>" in the
						    // template path.
						    String locrem=locremote.replaceAll("<server>", elem);
						    CreateConnectionsSSH.tabUpload[j].setRemoteFile(locrem);
						    
						    up=CreateConnectionsSSH.tabUpload[j];
							// A trailing "/" or "\" marks the remote path as a directory.
							String repDist=CreateConnectionsSSH.tabUpload[j].getRemoteFile().substring(CreateConnectionsSSH.tabUpload[j].getRemoteFile().length()-1);
							String rep = "";
							String fic = "";
							
							// For a file path the directory is the text before the last separator,
							// so "/tmp/app.jar" gives "/tmp". The backslash check runs second and
							// wins when both separators occur. With no separator, rep stays "".
							if( !repDist.equalsIgnoreCase("/") &&   !repDist.equalsIgnoreCase("\\") )
							{
								if(CreateConnectionsSSH.tabUpload[j].getRemoteFile().contains("/"))
								{
									rep = CreateConnectionsSSH.tabUpload[j].getRemoteFile().substring(0,CreateConnectionsSSH.tabUpload[j].getRemoteFile().lastIndexOf("/"));
									fic =  CreateConnectionsSSH.tabUpload[j].getRemoteFile().substring(CreateConnectionsSSH.tabUpload[j].getRemoteFile().lastIndexOf("/")+1);
								}

								if(CreateConnectionsSSH.tabUpload[j].getRemoteFile().contains("\\"))
								{
									rep = CreateConnectionsSSH.tabUpload[j].getRemoteFile().substring(0,CreateConnectionsSSH.tabUpload[j].getRemoteFile().lastIndexOf("\\"));
									fic =  CreateConnectionsSSH.tabUpload[j].getRemoteFile().substring(CreateConnectionsSSH.tabUpload[j].getRemoteFile().lastIndexOf("\\")+1);
								}

								
							}
							else 
								{
									// Directory target: the whole remote path is the directory to
									// check.
									rep =  CreateConnectionsSSH.tabUpload[j].getRemoteFile();
									String localName = CreateConnectionsSSH.tabUpload[j].getLocalFile();
									if (localName.contains("/")) 
									{
										fic = CreateConnectionsSSH.tabUpload[j].getLocalFile().substring(CreateConnectionsSSH.tabUpload[j].getLocalFile().lastIndexOf("/") + 1);
									}
									
									if (localName.contains("\\")) 
									{
										fic = CreateConnectionsSSH.tabUpload[j].getLocalFile().substring(CreateConnectionsSSH.tabUpload[j].getLocalFile().lastIndexOf("\\") + 1);
									}
									
									
								}
						    
						    // pwd prints the directory the shell ends up in, and newlines are
						    // stripped so it can be compared as text.
						    String lsCmd="cd "+rep+";pwd";
							String lsRes=ExecCommand.executeCommand(up,lsCmd);
							lsRes=lsRes.replaceAll("\\n", "");
							System.out.println("repDist="+rep);
							
							System.out.println("rep"+lsRes);
							// Passes when the pwd output occurs inside rep: for rep "/tmp/" and
							// output "/tmp", indexOf is 0. An empty output also passes, since
							// indexOf("") is 0.
							if((rep.indexOf(lsRes)>=0))
							{
								 
								UploadsDialog.jtaContent = new StringBuilder(UploadsDialog.jtaContent).append("\n OK  Remote  Directory  found at :").append(rep).
								append("\n Beginning uploads\n").toString();
								upDg.getJta().setText(UploadsDialog.jtaContent);
								// Copies using the entry as just rewritten for this server.
								ScpTo.scpTo(up);
							}
							else
							{
								UploadsDialog.jtaContent = new StringBuilder(UploadsDialog.jtaContent).append("\n Error  Remote  Directory not found at :").append(rep).toString();
								upDg.getJta().setText(UploadsDialog.jtaContent);
							} 
						}
				}
				}
				
				long endTime = System.currentTimeMillis();
				
				// For 125340 ms: s=125 and mn=2, then s=5 and ms=125340-5000-120000=340.
				long s = ((endTime-startTime)/1000);
				long mn = s/60;
				s=s-(mn*60);
				long ms = (endTime - startTime)-s*1000-mn*60*1000;
				
				String stime = "Treated in "+mn+" mn "+s+" secs "+ms+" ms ";
				UploadsDialog.jtaContent = new StringBuilder(UploadsDialog.jtaContent).append("\n End of  Uploading Files \n\t").append(stime).toString();
				
				upDg.getJta().setText(UploadsDialog.jtaContent);
				
				// Sets this thread's interrupt flag just before run returns.
				interrupt();
				
			}
}
