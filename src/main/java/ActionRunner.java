/*
 * Holds one recorded user action (its trigger event, an action type name, a source value, a
 * destination value, an argument list and a condition set) and carries it out. load reads the
 * action from a DataInputStream: three code bytes, then the destination, source and arguments,
 * then a trailer chosen by sourceMode. It calls setAction so that the objects the action type
 * needs exist before they are read. doTheAction evaluates the condition and dispatches on
 * actionType through a chain of string comparisons to read or write values, local files, URLs, CGI
 * calls or an external class. Much of the state it touches is static in AppRuntime, and the wait
 * cursor it sets on entry is reset to the default before it returns.
 */
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.Toolkit;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Contient la definition d'un Element de l'enregistrement d'une action utilisateur.
 * Cette action se declenche a la suite d'un evenement utilisateur (appui sur la souris)
 * sous reserve que certaines conditions soient verifiees. 
 */

public class ActionRunner
{
	public int priority = 7;

	/**
	 * Read as the first byte by load. A value of 1 means an EventData trailer follows the
	 * arguments, 2 or more means a ConditionSet follows, and anything lower means nothing more is
	 * read. The initial 7 holds only until load runs.
	 */
	public int sourceMode = 7;

	/**
	 * Created eagerly, so the null checks in setAction only matter if a caller has set one of
	 * these to null. load reads into these same objects, and afterwards the source or destination
	 * may be swapped for a ClonedField.
	 */
	public ActionValue source = new ActionValue();
	public ActionValue destination = new ActionValue();
	public ArgumentList arguments = new ArgumentList();
	public ConditionSet condition = new ConditionSet();

	/**
	 * Compared by reference as well as by value. load and its legacy .teq fix use ==, which works
	 * because setAction stores the shared constant itself for every type it recognises.
	 */
	public String actionType = new String(NO_ACTION);
	public String eventType = new String(NO_EVENT);

	/**
	 * Filled only by the no-argument constructor. The two-argument constructor leaves both vectors
	 * empty.
	 */
	public Vector actionNames = new Vector();
	public Vector eventNames = new Vector();

	/**
	 * Action names. load maps stored codes 1 to 27 onto these in declaration order, from
	 * PAINT_SOURCE to CALL_EXTERN_CLASS_ACTION, and any other code to a copy of NO_ACTION.
	 */
	public static final String NO_ACTION                               = new String("NO ACTION");
	public static final String PAINT_SOURCE                            = new String("PAINT A SOURCE");
	public static final String WRITE_SOURCE_TO_DESTINATION             = new String("WRITE A SOURCE IN A DESTINATION");
	public static final String POP_UP_DIALOG                           = new String("POP UP A DIALOG");
	public static final String POP_UP_TOUCH_DIALOG                     = new String("POP UP A TOUCH DIALOG");
	public static final String FIELD_DOWNLOAD                          = new String("FIELD DOWNLOAD");
	public static final String WRITE_SELECTED_INDEX                    = new String("WRITE SELECTED INDEX IN DESTINATION");
	public static final String WRITE_SELECTED_ITEM                     = new String("WRITE SELECTED ITEM IN DESTINATION");
	public static final String POP_UP_SELECT_LIST                      = new String("POP UP A SELECT LIST");
	public static final String APPEND_SOURCE_TO_DESTINATION            = new String("APPEND A SOURCE IN A DESTINATION");
	public static final String WRITE_ACTIVE_COL_SELECTED_ITEM          = new String("WRITE ACTIVE COL's SELECTED ITEM IN DESTINATION");
	public static final String DO_BEEP                                 = new String("DO BEEP");
	public static final String CHECK_TYPED_VALUE_TO_MIN                = new String("CHECK TYPED VALUE TO MIN");
	public static final String CHECK_TYPED_VALUE_TO_MAX                = new String("CHECK TYPED VALUE TO MAX");
	public static final String INCREMENT_DEST_WITH_SOURCE              = new String("INCREMENT DEST WITH SOURCE");
	public static final String DISABLE_ACTIONS_ON_CONDITION            = new String("DISABLE ACTIONS ON CONDITION");
	public static final String ADD_SOURCE_TO_DESTINATION               = new String("ADD SOURCE TO DESTINATION");
	public static final String REMOVE_SOURCE_FROM_DESTINATION          = new String("REMOVE SOURCE FROM DESTINATION");
	public static final String REMOVE_LINE_FROM_DESTINATION            = new String("REMOVE LINE FROM DESTINATION");
	public static final String TOGGLE_SOURCE_VALUE                     = new String("TOGGLE SOURCE VALUE");
	public static final String DISABLE_GROUP_ACTIONS_ON_CONDITION      = new String("DISABLE GROUP ACTIONS ON CONDITION");
	public static final String WRITE_OPERATION_RESULT_IN_DESTINATION   = new String("WRITE OPERATION RESULT IN DESTINATION");
	public static final String WRITE_SOURCE_TO_LOCAL_FILE              = new String("WRITE SOURCE TO LOCAL FILE");
	public static final String APPEND_SOURCE_TO_LOCAL_FILE             = new String("APPEND SOURCE TO LOCAL FILE");
	public static final String GET_LOCAL_FILE_NAME_IN_DESTINATION      = new String("GET LOCAL FILE NAME IN DESTINATION");
	public static final String GOTO_ACTION_INDEX_FROM_SOURCE           = new String("GO TO ACTION'S INDEX FROM SOURCE");
	public static final String POP_UP_TEQ_JUMP_SOURCE                  = new String("POP UP TEQ JUMP SOURCE");
	public static final String CALL_EXTERN_CLASS_ACTION                = new String("CALL EXTERN CLASS ACTION");

	/**
	 * Event names. BROADCASTED_ACTION and CONSUMED_ACTION have no code in load, so a loaded action
	 * never gets them as its trigger.
	 */
	public static final String MOUSE_DOWN_EVENT                        = new String("MOUSE DOWN EVENT");
	public static final String MOUSE_UP_EVENT                          = new String("MOUSE UP EVENT");
	public static final String APPLET_REPAINT_EVENT                    = new String("APPLET REPAINT EVENT");
	public static final String NO_EVENT                                = new String("NO EVENT");
	public static final String VIEW_GAINED_FOCUS                       = new String("VIEW GAINED FOCUS");
	public static final String VIEW_LOST_FOCUS                         = new String("VIEW LOST FOCUS");
	public static final String APPLET_INIT                             = new String("APPLET INIT");
	public static final String BROADCASTED_ACTION                      = new String("BROADCASTED ACTION");
	public static final String CONSUMED_ACTION                         = new String("CONSUMED ACTION");

	/**
	 * Operator symbols read from the source by WRITE_OPERATION_RESULT_IN_DESTINATION. PLUS, MINUS,
	 * TIMES and DIVIDE select exact BigDecimal arithmetic, while MODULO is computed like the word
	 * operators, on ints.
	 */
	public static final String PLUS = new String("+");
	public static final String MINUS = new String("-");
	public static final String TIMES = new String("*");
	public static final String DIVIDE = new String("/");
	public static final String MODULO = new String("%");

	/**
	 * Word operators for the same action. Both arguments are truncated to int before the
	 * operation.
	 */
	public static final String MULT = new String("MULT");
	public static final String DIV = new String("DIV");
	public static final String ADD = new String("ADD");
	public static final String SUB = new String("SUB");

	/**
	 * Each dialog is built on first use and reused by later calls on the same instance.
	 */
	private FileDialog downloadDialog;
	private FileDialog localFileDialog;
	
	/**
	 * Static, so one cached context and document base are shared by every instance. A URL jump
	 * stores them whenever the applet reports a context, and uses them when a later jump finds the
	 * applet's context null.
	 */
	public static AppletContext appletContext = null;

	public static URL documentBase;
	
	public ActionRunner ()
	{
		// Only NO_ACTION and four events are offered here. The focus, init and broadcast names are
		// not added.
		actionNames = new Vector ();
		actionNames.addElement (NO_ACTION);
		eventNames = new Vector ();
		eventNames.addElement (NO_EVENT);
		eventNames.addElement (MOUSE_DOWN_EVENT);
		eventNames.addElement (MOUSE_UP_EVENT);
		eventNames.addElement (APPLET_REPAINT_EVENT);
		// A default-built action writes to a variable labelled DESTINATION until setAction or load
		// changes it.
		destination.label = new String ("DESTINATION");
		destination.type = ActionValue.VARIABLE;
	}

	/**
	 * Does not run the no-argument constructor's body, so the name vectors stay empty and the
	 * destination keeps its own default label and type. The event string is stored as given,
	 * without checking it against the known events.
	 */
	public ActionRunner (String _action, String _event)
	{
		setAction(_action);
		eventType = _event;
	}

//  Fixe le type d'action et cree la source, la destination et les arguments
//  dont cette action a besoin.
	public void setAction (String _action)
	{
		// Each recognised name stores the shared constant rather than the argument. Branches only
		// create a source, destination or argument list when the field is null, so existing
		// objects and their values survive a change of type.
		if (_action.equals(POP_UP_DIALOG))
		{
			actionType = POP_UP_DIALOG;
		}
		else if (_action.equals(POP_UP_TOUCH_DIALOG))
		{
			actionType = POP_UP_TOUCH_DIALOG;
		}
		else if (_action.equals(DO_BEEP))
		{
			actionType = DO_BEEP;
		}
		else if (_action.equals(PAINT_SOURCE))
		{
			actionType = PAINT_SOURCE;
			if (source == null)
				source = new ActionValue ();
		}
		else if (_action.equals(POP_UP_SELECT_LIST))
		{
			actionType = POP_UP_SELECT_LIST;
			if (arguments == null)
				arguments = new ArgumentList();
		}
		else if (_action.equals(WRITE_SELECTED_INDEX))
		{
			if (destination == null)
			{
				destination = new ActionValue ();
				destination.label = new String ("DESTINATION");
			}
		
			if (arguments == null)
				arguments = new ArgumentList();
			actionType = WRITE_SELECTED_INDEX;
		}
		else if (_action.equals(WRITE_SELECTED_ITEM))
		{
			if (destination == null)
			{
				destination = new ActionValue ();
				destination.label = new String ("DESTINATION");
			}
		
			if (arguments == null)
				arguments = new ArgumentList();
			actionType = WRITE_SELECTED_ITEM;
		}
		else if (_action.equals(FIELD_DOWNLOAD))
		{
			actionType = FIELD_DOWNLOAD;
		}
		else if (_action.equals(WRITE_SOURCE_TO_DESTINATION))
		{
			if (destination == null)
			{
				destination = new ActionValue ();
				destination.label = new String ("DESTINATION");
			}
			if (source == null)
				source = new ActionValue ();
			actionType = WRITE_SOURCE_TO_DESTINATION;
		}
		else if (_action.equals(ADD_SOURCE_TO_DESTINATION))
		{
			if (destination == null)
			{
				destination = new ActionValue ();
				destination.label = new String ("DESTINATION");
			}
			if (source == null)
				source = new ActionValue ();
			actionType = ADD_SOURCE_TO_DESTINATION;
		}
		else if (_action.equals(REMOVE_SOURCE_FROM_DESTINATION))
		{
			if (destination == null)
			{
				destination = new ActionValue ();
				destination.label = new String ("DESTINATION");
			}
			if (source == null)
				source = new ActionValue ();
			actionType = REMOVE_SOURCE_FROM_DESTINATION;
		}
		else if (_action.equals(REMOVE_LINE_FROM_DESTINATION))
		{
			if (destination == null)
			{
				destination = new ActionValue ();
				destination.label = new String ("DESTINATION");
			}
			if (source == null)
				source = new ActionValue ();
			actionType = REMOVE_LINE_FROM_DESTINATION;
		}
		else if (_action.equals(INCREMENT_DEST_WITH_SOURCE))
		{
			if (destination == null)
			{
				destination = new ActionValue ();
				destination.label = new String ("DESTINATION");
			}
			if (source == null)
				source = new ActionValue ();
			actionType = INCREMENT_DEST_WITH_SOURCE;
		}
		else if (_action.equals(APPEND_SOURCE_TO_DESTINATION))
		{
			if (destination == null)
			{
				destination = new ActionValue ();
				destination.label = new String ("DESTINATION");
			}
			if (source == null)
				source = new ActionValue ();
			actionType = APPEND_SOURCE_TO_DESTINATION;
		}
		else if (_action.equals(WRITE_ACTIVE_COL_SELECTED_ITEM))
		{
			if (destination == null)
			{
				destination = new ActionValue ();
				destination.label = new String ("DESTINATION");
			}
			if (source == null)
				source = new ActionValue ();
			actionType = WRITE_ACTIVE_COL_SELECTED_ITEM;
		}
		else if (_action.equals(TOGGLE_SOURCE_VALUE))
		{
			if (source == null)
				source = new ActionValue ();
			if (arguments == null)
				arguments = new ArgumentList();
			actionType = TOGGLE_SOURCE_VALUE;
		}
		else if (_action.equals(WRITE_OPERATION_RESULT_IN_DESTINATION))
		{
			if (destination == null)
			{
				destination = new ActionValue ();
				destination.label = new String ("DESTINATION");
			}
			if (source == null)
				source = new ActionValue ();
			if (arguments == null)
				arguments = new ArgumentList();
			actionType = WRITE_OPERATION_RESULT_IN_DESTINATION;
		}
		else if (_action.equals(WRITE_SOURCE_TO_LOCAL_FILE))
		{
			if (destination == null)
			{
				destination = new ActionValue ();
				destination.label = new String ("DESTINATION");
			}
			if (source == null)
				source = new ActionValue ();
			actionType = WRITE_SOURCE_TO_LOCAL_FILE;
		}
		else if (_action.equals(APPEND_SOURCE_TO_LOCAL_FILE))
		{
			if (destination == null)
			{
				destination = new ActionValue ();
				destination.label = new String ("DESTINATION");
			}
			if (source == null)
				source = new ActionValue ();
			actionType = APPEND_SOURCE_TO_LOCAL_FILE;
		}
		else if (_action.equals(GET_LOCAL_FILE_NAME_IN_DESTINATION))
		{
			if (destination == null)
			{
				destination = new ActionValue ();
				destination.label = new String ("DESTINATION");
			}
			actionType = GET_LOCAL_FILE_NAME_IN_DESTINATION;
		}
		else if (_action.equals(GOTO_ACTION_INDEX_FROM_SOURCE))
		{
			if (source == null)
				source = new ActionValue ();
			actionType = GOTO_ACTION_INDEX_FROM_SOURCE;
		}
		else if (_action.equals(POP_UP_TEQ_JUMP_SOURCE))
		{
			if (source == null)
				source = new ActionValue ();
			actionType = POP_UP_TEQ_JUMP_SOURCE;
		}
		else if (_action.equals(CALL_EXTERN_CLASS_ACTION))
		{
			if (destination == null)
			{
				destination = new ActionValue ();
				destination.label = new String ("DESTINATION");
			}
			if (source == null)
				source = new ActionValue ();
			if (arguments == null)
				arguments = new ArgumentList();
			actionType = CALL_EXTERN_CLASS_ACTION;
		}
		else 
		{
			// Names with no branch of their own, such as NO_ACTION, the two CHECK types and the
			// two DISABLE types, store the argument object itself. For calls from load this is
			// still the shared constant, or the fresh NO_ACTION copy.
			actionType = _action;
		}
	}

	/**
	 * Reads in this fixed order: sourceMode byte, event code byte, action code byte, destination,
	 * source, arguments, then the optional trailer. Any non-IO exception is printed and swallowed,
	 * leaving the fields as far as they got. An IOException is printed and then rethrown to the
	 * caller.
	 */
	public void load (DataInputStream dis) throws IOException
	{
		try
		{
			sourceMode = dis.readByte ();
			// MOUSE_DOWN_EVENT is the fallback, so code 0 or an unlisted code such as 9 gives a
			// mouse-down trigger. Codes 1 to 6 give mouse-up, repaint, no event, focus gained,
			// focus lost and applet init.
			String event = new String (MOUSE_DOWN_EVENT);
			byte eventCode = dis.readByte ();

			if (eventCode == 1) event = MOUSE_UP_EVENT;
			else if (eventCode == 2) event = APPLET_REPAINT_EVENT;
			else if (eventCode == 3) event = NO_EVENT;
			else if (eventCode == 4) event = VIEW_GAINED_FOCUS;
			else if (eventCode == 5) event = VIEW_LOST_FOCUS;
			else if (eventCode == 6) event = APPLET_INIT;

			eventType = event;

			// A fresh copy of NO_ACTION, so for an unknown code actionType equals NO_ACTION by
			// equals but is not the same object as the constant.
			String action = new String (NO_ACTION);
			byte actionCode = dis.readByte ();

			if (actionCode == 1) action = PAINT_SOURCE;
			else if (actionCode == 2) action = WRITE_SOURCE_TO_DESTINATION;
			else if (actionCode == 3) action = POP_UP_DIALOG;
			else if (actionCode == 4) action = POP_UP_TOUCH_DIALOG;
			else if (actionCode == 5) action = FIELD_DOWNLOAD;
			else if (actionCode == 6) action = WRITE_SELECTED_INDEX;
			else if (actionCode == 7) action = WRITE_SELECTED_ITEM;
			else if (actionCode == 8) action = POP_UP_SELECT_LIST;
			else if (actionCode == 9) action = APPEND_SOURCE_TO_DESTINATION;
			else if (actionCode == 10) action = WRITE_ACTIVE_COL_SELECTED_ITEM;
			else if (actionCode == 11) action = DO_BEEP;
			else if (actionCode == 12) action = CHECK_TYPED_VALUE_TO_MIN;
			else if (actionCode == 13) action = CHECK_TYPED_VALUE_TO_MAX;
			else if (actionCode == 14) action = INCREMENT_DEST_WITH_SOURCE;
			else if (actionCode == 15) action = DISABLE_ACTIONS_ON_CONDITION;
			else if (actionCode == 16) action = ADD_SOURCE_TO_DESTINATION;
			else if (actionCode == 17) action = REMOVE_SOURCE_FROM_DESTINATION;
			else if (actionCode == 18) action = REMOVE_LINE_FROM_DESTINATION;
			else if (actionCode == 19) action = TOGGLE_SOURCE_VALUE;
			else if (actionCode == 20) action = DISABLE_GROUP_ACTIONS_ON_CONDITION;
			else if (actionCode == 21) action = WRITE_OPERATION_RESULT_IN_DESTINATION;
			else if (actionCode == 22) action = WRITE_SOURCE_TO_LOCAL_FILE;
			else if (actionCode == 23) action = APPEND_SOURCE_TO_LOCAL_FILE;
			else if (actionCode == 24) action = GET_LOCAL_FILE_NAME_IN_DESTINATION;
			else if (actionCode == 25) action = GOTO_ACTION_INDEX_FROM_SOURCE;
			else if (actionCode == 26) action = POP_UP_TEQ_JUMP_SOURCE;
			else if (actionCode == 27) action = CALL_EXTERN_CLASS_ACTION;

			// Runs before the value loads, so any null source, destination or argument list is
			// created before it is read into.
			setAction (action);
			
			// These five types combine the source into the destination, so the destination gets
			// the label SOURCE instead. == is enough here because action always holds either a
			// constant or the NO_ACTION copy.
			destination.label = new String ("DESTINATION");
			if (action == (INCREMENT_DEST_WITH_SOURCE) || action == (ADD_SOURCE_TO_DESTINATION) 
										|| action == (APPEND_SOURCE_TO_DESTINATION) 
										|| action == (REMOVE_SOURCE_FROM_DESTINATION)
										|| action == (REMOVE_LINE_FROM_DESTINATION))
											destination.label = new String ("SOURCE");
			// The destination is stored before the source in the stream. Swapping these two loads
			// would mix up the two values.
			destination.load(dis);

			source.load(dis);
			// Set after loading, so it replaces whatever label the source object had once its load
			// finished.
			source.label = new String ("SOURCE");

			arguments.load (dis);
			// For records made when AppRuntime.version is below 102, a constant source naming a
			// TEQ file may lack its extension. The suffix is added case-insensitively: Intro
			// becomes Intro.teq, while Intro.TEQ is left alone.
			if ((AppRuntime.version < 102) && (actionType == WRITE_SOURCE_TO_DESTINATION) && (destination.type.equals(ActionValue.TEQ_FILE)) && (source.type == ActionValue.CONSTANT))
			{
				if (!source.value.toLowerCase().endsWith(".teq")) source.value = source.value + ".teq";
			}

			// variables shared at runtime are replaced by a clone of the registered field
			if (AppRuntime.ppoDefs != null)
			{
				// The type checks use ==, so only the ActionValue.VARIABLE constant itself
				// matches. The loaded value's assignTo receives the clone before the clone takes
				// its place. The cast requires ppoDefs entries to be ClonedField; a failing cast
				// ends up in the catch below with the original value still in place.
				if ((destination.type == ActionValue.VARIABLE) && (AppRuntime.ppoDefs.containsKey(destination.value)))	// if we have a variable object for the destination
				{	
					ClonedField tempField = (ClonedField) ((ClonedField) AppRuntime.ppoDefs.get(destination.value)).cloneField();
					destination.assignTo(tempField);
					destination = tempField;
				}

				if ((source.type == ActionValue.VARIABLE) && (AppRuntime.ppoDefs.containsKey(source.value)))			// if we have a variable object for the source
				{	
					ClonedField tempField = (ClonedField) ((ClonedField) AppRuntime.ppoDefs.get(source.value)).cloneField();
					source.assignTo(tempField);
					source = tempField;
				}
			}

 	 	 	if (sourceMode == 1)
 			{
 				// The EventData trailer is wrapped in an ALWAYS_TRUE condition whose true block is
 				// an event block carrying it. The false block is left as a new, empty ActionBlock.
 				EventData eventData = new EventData();
 				eventData.load (dis);
 				condition.type = ConditionSet.ALWAYS_TRUE; 
 				condition.trueBlock = new ActionBlock();
 				condition.trueBlock.blockType = ActionBlock.EVENT_BLOCK;
 				condition.trueBlock.eventData = eventData;
 				condition.falseBlock = new ActionBlock();
 			}
			else if (sourceMode >= 2)
			{
				// With sourceMode 2 or more a full ConditionSet is read. With 0 or below nothing
				// more is read and condition keeps its default.
				condition.load(dis);
			}
		}
		catch (Exception e) 
		{
			System.out.println("Exception in RuntimeMouseAction loadFrom "+e.getMessage());
			if (e instanceof IOException) throw (IOException)e;
		}
	}

/**
 * Effectue une action utilisateur si la condition est verifiee 
 */

	public int doTheAction ()
	{
        // Result flag. It stays 0 unless the condition held for one of the handled types, and then
        // becomes 1 even if the action does nothing because a value or the applet is missing.
        // Types with no branch below, such as PAINT_SOURCE or POP_UP_DIALOG, return 0.
        int pp = 0;

// La condition est vide la valeur est donc obligatoirement "Vrai"
// ou bien la condition existe mais elle est verifiee

		boolean cond = false;

		try
		{
			// Wait cursor for the whole action. The end of the method, the cancelled download
			// dialog and a bad line number each restore the default cursor. A failure to set it,
			// for example with no main frame, is only printed.
			AppRuntime.mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		catch (Exception e)
		{
			System.out.println ("Exception in runtimeaction.doTheAction when trying to set cursor");
		}

		try
		{

			// A null condition or NO_CONDITION counts as true without any evaluation; otherwise
			// evaluate decides. If evaluate throws, the outer catch prints the error, no branch
			// runs and the result is 0.
			if ((condition == null) || (condition.type.equals(ConditionSet.NO_CONDITION)) || (condition.evaluate()))
			{
				cond = true;
			}

// On regarde quelle est l'action demandee par l'utilisateur
// puis on la lance

			if (actionType.equals(FIELD_DOWNLOAD))
			{
				if (cond)
				{
					// The chosen local file is sent to the server, not fetched from it: it is
					// opened for reading and its bytes are written to a POST connection.
					pp = 1;

					InputStream inFileStream = null;
					BufferedOutputStream outputServerStream = null;
					int byteRead =0, byteWrite = 0;

					try
					{
						// The dialog is built once per instance and shown again on later calls;
						// show blocks until the user picks a file or cancels.
						if (downloadDialog == null) 
						{
							downloadDialog = new FileDialog(AppRuntime.mainFrame, "Open file", FileDialog.LOAD);
							downloadDialog.setTitle("Open");
						}

						downloadDialog.show();
						String directory = downloadDialog.getDirectory(); 
						String inputServerFile = downloadDialog.getFile();

						// A null file name means the dialog was cancelled. The cursor is reset
						// here because this return skips the reset at the end of the method, and
						// pp is already 1.
						if (inputServerFile == null)
						{
							try
							{
								AppRuntime.mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
							}
							catch (Exception e)
							{
								System.out.println ("Exception in runtimeaction.DOWNLOADSOURCE when trying to set cursor");
							}

							return (pp);
						}

						if (AppRuntime.debug) System.out.println ("RuntimeMouseAction.DOWNLOADSOURCE POST");

						// Joins the directory and file name with exactly one separator. For
						// example, /home/u and a.txt give /home/u/a.txt, and so does /home/u/ with
						// a.txt.
						String inputFilePath = (directory.endsWith(File.separator) ? directory + inputServerFile : directory + File.separator + inputServerFile);

						if (AppRuntime.debug) System.out.println ("RuntimeMouseAction.DOWNLOADSOURCE The selected file is: " + inputFilePath);
	
						inFileStream = new FileInputStream(inputFilePath);

						if (inFileStream == null)
						{
							System.out.println("Error in RuntimeMouseAction DOWNLOADFIELD the FileInputStream is null");
							return (pp);
						}

						// With no applet the file is opened and then closed again without any
						// upload.
						if (AppRuntime.applet != null)
						{
							URL url = null;

							// A data server with a non-empty eclipseIp selects an explicit host
							// built from the server's protocol field. Otherwise the bare file name
							// is resolved against the applet's document base. In both cases only
							// the file name goes into the URL, never the local directory.
							if (AppRuntime.dataServer != null && AppRuntime.eclipseIp != null && AppRuntime.eclipseIp.length() > 0)
							{
								String urlTxt = AppRuntime.dataServer.protocol + "//" + AppRuntime.eclipseIp + "/" + inputServerFile;
								url = new URL(urlTxt);
							}
							if (url == null) url = new URL(AppRuntime.applet.getDocumentBase(), inputServerFile);

							if (AppRuntime.debug) System.out.println (" RuntimeMouseAction DOWNLOADFIELD The output url is   : " + url);

							PostURLConnection pco = null;
							URLConnection   con = null;
							try
							{
								pco  = new PostURLConnection();
								if (pco != null)
								{
									con = pco.openConnection(url);

									if (con != null)
									{
	                              		// The body is sent with a form content type, although it
	                              		// carries the raw file bytes.
	                              		con.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded");

										outputServerStream = new BufferedOutputStream(con.getOutputStream());

										if (outputServerStream != null)
										{
											// Copies one byte per read until read returns -1; the
											// buffered stream groups the writes before they reach
											// the connection.
											while( (byteRead =  inFileStream.read()) != -1)
											{
												outputServerStream.write(byteRead);
												byteWrite++;
											}

											// The body has to be flushed and closed before connect
											// and receiveMessage deal with the server's reply.
											// Nulling the stream keeps the finally blocks from
											// closing it a second time.
											outputServerStream.flush();
        									outputServerStream.close();
        									outputServerStream = null;
											con.connect ();

											pco.receiveMessage(con);
										}
										pco.closeConnection(con);
										con = null;
									}
								}	  
							}
							catch (Exception e)
							{
								System.out.println("! Exception in RuntimeMouseAction .DOWNLOADFIELD" + e.getMessage());
							}
							finally
							{
								// Releases whatever the inner try left open when an exception cut
								// it short. Errors while closing are ignored here.
								if (outputServerStream != null)
								{
									try
									{
										outputServerStream.close();
										outputServerStream = null;
									}
									catch (Exception e)
									{
									}
								}
								if (pco != null && con != null)
								{
									try
									{
										pco.closeConnection(con);
										con = null;
									}
									catch (Exception e)
									{
									}
								}
							}
						}
					} // try download   ...
					catch (Exception e)
					{
						System.out.println(" ! Exception in RuntimeMouseAction .DOWNLOADFIELD  " +e.getMessage());
					}
					finally
					{
						// The input file is closed here whether the upload succeeded, failed or
						// was skipped.
						if (inFileStream != null)
						{
							try
							{
								inFileStream.close();
								inFileStream = null;
							}
							catch (IOException e)
							{
								System.out.println(" ! Exception in RuntimeMouseAction doTheAction().DOWNLOADFIELD while releasing is ressources  " +e.getMessage());
							}
						}

						if (outputServerStream != null)
						{
							try
							{
								outputServerStream.close();
								outputServerStream = null;
							}
							catch (IOException e)
							{
								System.out.println(" ! Exception in RuntimeMouseAction .DOWNLOADFIELD while releasing out ressources  " +e.getMessage());
							}
						}

						// Repaints after every download attempt that got past the dialog,
						// including failed ones.
						AppRuntime.applet.repaint();
					}

				}
			} 
			else if (actionType.equals(DO_BEEP))
			{
				if (cond)
				{
					pp = 1;
					try
					{
						// Uses the default toolkit when running without an applet, and the
						// applet's toolkit otherwise.
						if (AppRuntime.applet == null)
							Toolkit.getDefaultToolkit().beep();
						else if (AppRuntime.applet != null)
							AppRuntime.applet.getToolkit().beep();
					}
					catch (Exception e)
					{
							System.out.println("Exception in RuntimeMouseAction.DOBEEP" +e.getMessage());
					}
				}
			}  
			else if (actionType.equals(POP_UP_TEQ_JUMP_SOURCE))
			{
				if (cond)
				{
					pp = 1;
					try
					{
						if (AppRuntime.applet != null)
						{
							System.out.println("RuntimeMouseAction.POPUPTEQJUMPSRC to be implemented later for SRC : " + source.getString());
						}
					}
					catch (Exception e)
					{
							System.out.println("Exception in RuntimeMouseAction.POPUPTEQJUMPSRC" +e.getMessage());
					}
				}
			}  
			else if (actionType.equals(GOTO_ACTION_INDEX_FROM_SOURCE))
			{
				if (cond)
				{
					pp = 1;
					try
					{
						if (AppRuntime.applet != null)
						{
							System.out.println("RuntimeMouseAction.GOTOACTIONINDEXFROMSOURCE to be implemented later for SRC : " + source.getString());
						}
					}
					catch (Exception e)
					{
							System.out.println("Exception in RuntimeMouseAction.GOTOACTIONINDEXFROMSOURCE" +e.getMessage());
					}
				}
			}  
			else if (actionType.equals(CALL_EXTERN_CLASS_ACTION))
			{
				if (cond)
				{
					pp = 1;
					// A null source disables the call, but pp stays 1.
					cond   = (cond && (source != null) ? true : false);

					try
					{
						if ((cond) && (AppRuntime.applet != null))
						{
							RuntimeMouseActionExt actionExt = null;
							Class classN        = null;
							// The source string is the fully qualified name of the class to run;
							// an empty name only prints an error.
							String actionExtName = source.getString();

							if (actionExtName.length() > 0)
							{
								try
								{
									// If loading fails, for example because no such class exists,
									// the error is printed and classN stays null, so the next step
									// creates nothing.
									classN = Class.forName(actionExtName);
								}
								catch (Exception e)
								{
									System.out.println("!!!!! Exception1 in RuntimeMouseAction.CALLEXTERNCLASSACTION while converting ExtActionName to class for  actionExtName =  " + actionExtName + "  " + e.getMessage());
								}
								catch (Throwable e)
								{
									// Errors such as a class that fails to link or initialise are
									// not Exceptions, so they arrive here instead.
									System.out.println("!!!!! Trowable1 error in RuntimeMouseAction.CALLEXTERNCLASSACTION while converting ExtActionName to class for  actionExtName =  " + actionExtName + "  " + e.getMessage());
								}

								try 
								{
									if (classN != null)
									{
										// newInstance needs an accessible no-argument constructor,
										// and the cast requires the class to be a
										// RuntimeMouseActionExt; a failed cast lands in the first
										// catch below. The extension receives the destination and
										// the argument list but not the source, whose only role is
										// to name the class.
										actionExt = (RuntimeMouseActionExt)classN.newInstance();

										if (actionExt != null)
										actionExt.execute (destination, arguments);
									}
								}
								catch (Exception e1)
								{
									System.out.println("!!!!! Exception2 in RuntimeMouseAction.CALLEXTERNCLASSACTION while converting ExtActionName to class for  actionExtName =  " + actionExtName + "  " +e1.getMessage());
								}
								catch (Throwable e2)
								{
									System.out.println("!!!!! Trowable2 error in RuntimeMouseAction.CALLEXTERNCLASSACTION while converting ExtActionName to class for  actionExtName =  " + actionExtName + "  " +e2.getMessage());
								}
							}
							else
							{
								System.out.println("ERROR in RuntimeMouseAction.CALLEXTERNCLASSACTION extern action class name not defined in infosource ");
							}
						}
					}
					catch (Exception e)
					{
							System.out.println("Exception in RuntimeMouseAction.CALLEXTERNCLASSACTION" +e.getMessage());
					}
				}
			}  
			else if (actionType.equals(WRITE_OPERATION_RESULT_IN_DESTINATION))
			{
				if (cond)
				{
					pp = 1;
				}
				// pp depends on the condition alone. cond is then narrowed, so a missing source or
				// destination skips the work without changing the result.
				cond   = (cond && (destination != null && source != null) ? true : false);

				if ((cond) && (AppRuntime.applet != null))
				{
					try
					{
						// The source holds the operator: one of PLUS to MODULO or one of the words
						// ADD, SUB, MULT, DIV. Any other string, including an empty one, writes
						// nothing. Only the first two arguments are used; with fewer than two an
						// error is printed.
						String operation = source.getString();

						if (operation.length() > 0)
						{
							int filled = 0;

// DOUBLES !!!!!!!!!
							if (operation.equals(PLUS)) 
							{
								if (arguments.size() >= 2)
								{
									try
									{
										// BigDecimal keeps decimal digits exactly, and the sum
										// keeps the larger scale, so 1.50 + 2 gives 3.50 and 0.1 +
										// 0.2 gives 0.3. trim drops surrounding spaces, and
										// non-numeric text throws NumberFormatException, which is
										// caught below.
										BigDecimal operationResult = (new BigDecimal(arguments.get(0).getString().trim())).add(new BigDecimal(arguments.get(1).getString().trim()));
										String destValue = operationResult.toString();
										destination.setValue(destValue);
									}
									catch (Exception oe)
									{
										System.out.println("! Exception in RuntimeMouseAction WRITEOPRESULTINDEST while doubles adds " + oe.getMessage());
									}
								}
								else
									System.out.println("ERROR in RuntimeMouseAction.WRITEOPRESULTINDEST for doubles Add operation can't find the 2 arguments in actions' infos list ");
							}
							else if (operation.equals(MINUS)) 
							{
								if (arguments.size() >= 2)
								{
									try
									{
										// The difference also keeps the larger scale, so 5 - 7.25
										// gives -2.25.
										BigDecimal operationResult = (new BigDecimal(arguments.get(0).getString().trim())).subtract(new BigDecimal(arguments.get(1).getString().trim()));
										String destValue = operationResult.toString();
										destination.setValue(destValue);
									}
									catch (Exception oe)
									{
										System.out.println("! Exception in RuntimeMouseAction WRITEOPRESULTINDEST while doubles sub " + oe.getMessage());
									}
								}
								else
									System.out.println("ERROR in RuntimeMouseAction.WRITEOPRESULTINDEST for doubles sub operation can't find the 2 arguments in actions' infos list ");
							}
							else if (operation.equals(TIMES)) 
							{
								if (arguments.size() >= 2)
								{
									try
									{
										// The product's scale is the sum of both scales, so 1.5 *
										// 2.25 gives 3.375.
										BigDecimal operationResult = (new BigDecimal(arguments.get(0).getString().trim())).multiply(new BigDecimal(arguments.get(1).getString().trim()));
										String destValue = operationResult.toString();
										destination.setValue(destValue);
									}
									catch (Exception oe)
									{
										System.out.println("! Exception in RuntimeMouseAction WRITEOPRESULTINDEST while doubles mult " + oe.getMessage());
									}
								}
								else
									System.out.println("ERROR in RuntimeMouseAction.WRITEOPRESULTINDEST for doubles mult operation can't find the 2 arguments in actions' infos list ");
							}
							else if (operation.equals(DIVIDE)) 
							{
								if (arguments.size() >= 2)
								{
									try
									{
										BigDecimal op1 = (new BigDecimal(arguments.get(0).getString().trim()));
										BigDecimal op2 = (new BigDecimal(arguments.get(1).getString().trim()));
										// div is the divisor truncated to an int. It serves only
										// to count the digits of the divisor's integer part when
										// choosing the scale.
										int div = 1;
										Double aDiv = Double.valueOf(arguments.get(1).getString().trim());
										div = (int) aDiv.doubleValue(); 

										// A divisor written as 0 is reported and the destination
										// keeps its value.
										if (op2.equals((new BigDecimal("0"))))
											System.out.println("ERROR in RuntimeMouseAction.WRITEOPRESULTINDEST for doubles div operation the second argument is zero can't make a zero div !");
										else
										{
			
											// The quotient starts at the dividend's scale and
											// gains one decimal place for each integer digit of
											// the divisor beyond the first. For 10.5 / 250: scale
											// 1, then 250 to 25 to 2 adds two places, so scale 3
											// gives exactly 0.042.
											int scale = op1.scale();

											if (div < 0) div = 0 - div;

											// one more decimal for each digit of the divisor
											while (div >= 10)
											{
												div = div/10;
												scale = scale + 1;
											}
							
											BigDecimal operationResult = null;
											try
											{
												// ROUND_UNNECESSARY throws ArithmeticException
												// unless the quotient is exact at that scale. The
												// fallback tries ten more places, then rounds toward
												// positive infinity. For 1 / 3: scale 0 fails, scale
												// 10 fails, and ceiling gives 0.3333333334, while -1
												// / 3 gives -0.3333333333.
												operationResult = op1.divide(op2, scale, BigDecimal.ROUND_UNNECESSARY);
											}
											catch (Exception oe1)
											{
												if (AppRuntime.debug) 
													System.out.println("! Exception in RuntimeMouseAction WRITEOPRESULTINDEST while doubles div " + oe1.getMessage() + "so retries first time op with scale+10");
												scale = scale + 10;
												try
												{
													operationResult = op1.divide(op2, scale, BigDecimal.ROUND_UNNECESSARY);
												}
												catch (Exception oe2)
												{
													if (AppRuntime.debug)
														System.out.println("! Exception in RuntimeMouseAction WRITEOPRESULTINDEST while doubles div " + oe2.getMessage() + "so retries second time op with rounding");
													operationResult = op1.divide(op2, scale, BigDecimal.ROUND_CEILING);
												}
											}
											String destValue = operationResult.toString();
											
											destination.setValue(destValue);
	
										}
									}
									catch (Exception oe)
									{
										System.out.println("! Exception in RuntimeMouseAction WRITEOPRESULTINDEST while doubles div " + oe.getMessage());
									}
								}
								else
									System.out.println("ERROR in RuntimeMouseAction.WRITEOPRESULTINDEST for doubles div operation can't find the 2 arguments in actions' infos list ");
							}
// INTEGERS
							else if (operation.equals(ADD)) 
							{
								if (arguments.size() >= 2)
								{
									try
									{
										// Each argument is parsed as a double and cast to int,
										// which truncates toward zero: 7.9 becomes 7 and -2.5
										// becomes -2. Values beyond the int range clamp to
										// Integer.MAX_VALUE or MIN_VALUE, NaN becomes 0, and the
										// int sum wraps on overflow.
										Double aDouble = Double.valueOf(arguments.get(0).getString().trim());
										int argInt0 = (int) aDouble.doubleValue(); 

										aDouble = Double.valueOf(arguments.get(1).getString().trim());
										int argInt1 = (int) aDouble.doubleValue(); 

										int operationResultI = (argInt0 + argInt1);
										String destValue = Integer.toString(operationResultI);
										destination.setValue(destValue);
									}
									catch (Exception oe)
									{
										System.out.println("! Exception in RuntimeMouseAction WRITEOPRESULTINDEST while ints adds " + oe.getMessage());
									}
								}
								else
									System.out.println("ERROR in RuntimeMouseAction.WRITEOPRESULTINDEST for ints Add operation can't find the 2 arguments in actions' infos list ");
							}
							else if (operation.equals(SUB)) 
							{
								if (arguments.size() >= 2)
								{
									try
									{
										Double aDouble = Double.valueOf(arguments.get(0).getString().trim());
										int argInt0 = (int) aDouble.doubleValue(); 
										aDouble = Double.valueOf(arguments.get(1).getString().trim());
										int argInt1 = (int) aDouble.doubleValue(); 

										int operationResultI = (argInt0 - argInt1);
										String destValue = Integer.toString(operationResultI);
										destination.setValue(destValue);
									}
									catch (Exception oe)
									{
										System.out.println("! Exception in RuntimeMouseAction WRITEOPRESULTINDEST while ints sub " + oe.getMessage());
									}
								}
								else
									System.out.println("ERROR in RuntimeMouseAction.WRITEOPRESULTINDEST for ints sub operation can't find the 2 arguments in actions' infos list ");
							}
							else if (operation.equals(MULT)) 
							{
								if (arguments.size() >= 2)
								{
									try
									{
										Double aDouble = Double.valueOf(arguments.get(0).getString().trim());
										int argInt0 = (int) aDouble.doubleValue(); 
										aDouble = Double.valueOf(arguments.get(1).getString().trim());
										int argInt1 = (int) aDouble.doubleValue(); 

										int operationResultI = (argInt0 * argInt1);
										String destValue = Integer.toString(operationResultI);
										destination.setValue(destValue);
									}
									catch (Exception oe)
									{
										System.out.println("! Exception in RuntimeMouseAction WRITEOPRESULTINDEST while ints mult " + oe.getMessage());
									}
								}
								else
									System.out.println("ERROR in RuntimeMouseAction.WRITEOPRESULTINDEST for ints mult operation can't find the 2 arguments in actions' infos list ");
							}
							else if (operation.equals(DIV)) 
							{
								if (arguments.size() >= 2)
								{
									try
									{
										Double aDouble = Double.valueOf(arguments.get(0).getString().trim());
										int argInt0 = (int) aDouble.doubleValue(); 
										aDouble = Double.valueOf(arguments.get(1).getString().trim());
										int argInt1 = (int) aDouble.doubleValue(); 
									
										// Checked after truncation, so a second argument such as
										// 0.4 also counts as zero here.
										if (argInt1 == 0)
											System.out.println("ERROR in RuntimeMouseAction.WRITEOPRESULTINDEST for ints div operation the second argument is zero can't make a zero div !");
										else
										{
											// Integer division truncates toward zero, so 7 / 2
											// gives 3 and -7 / 2 gives -3.
											int operationResultI = (argInt0 / argInt1);
											String destValue = Integer.toString(operationResultI);
											destination.setValue(destValue);
										}
									}
									catch (Exception oe)
									{
										System.out.println("! Exception in RuntimeMouseAction WRITEOPRESULTINDEST while ints div " + oe.getMessage());
									}
								}
								else
									System.out.println("ERROR in RuntimeMouseAction.WRITEOPRESULTINDEST for ints div operation can't find the 2 arguments in actions' infos list ");
							}
							else if (operation.equals(MODULO)) 
							{
								if (arguments.size() >= 2)
								{
									try
									{
										Double aDouble = Double.valueOf(arguments.get(0).getString().trim());
										int argInt0 = (int) aDouble.doubleValue(); 
										aDouble = Double.valueOf(arguments.get(1).getString().trim());
										int argInt1 = (int) aDouble.doubleValue(); 

										// The remainder takes the sign of the dividend, so -7 % 3
										// gives -1. A second argument that truncates to zero makes
										// % throw ArithmeticException; the catch below prints it
										// and the destination keeps its value.
										int operationResultI = (argInt0 % argInt1);
										String destValue = Integer.toString(operationResultI);
										destination.setValue(destValue);
									}
									catch (Exception oe)
									{
										System.out.println("! Exception in RuntimeMouseAction WRITEOPRESULTINDEST while ints modulo " + oe.getMessage());
									}
								}
								else
									System.out.println("ERROR in RuntimeMouseAction.WRITEOPRESULTINDEST for ints modulo operation can't find the 2 arguments in actions' infos list ");
							}
						}
					}
					catch (Exception e)
					{
							System.out.println("Exception in RuntimeMouseAction.WRITEOPRESULTINDEST" +e.getMessage());
					}
				}
			}  
			else if (actionType.equals(TOGGLE_SOURCE_VALUE))
			{
				if (cond)
				{
					pp = 1;
				}
				// The new value goes back into the source itself; the destination is not used by
				// this action.
				cond   = (cond && (source != null) ? true : false);

				if ((cond) && (AppRuntime.applet != null))
				{
					try
					{
						// Without exactly two arguments the pair is 0 and 1. With two, the first
						// is the off value and the second the on value. Only a value equal to the
						// off value switches on; anything else switches off, so 0 gives 1, 1 gives
						// 0 and x gives 0.
						String currentValue = source.getString();
						String falseValue = "0";
						String trueValue = "1";
						if (arguments.size() == 2)
						{
							falseValue = arguments.get(0).getString();
							trueValue = arguments.get(1).getString();
						}
						String newValue = trueValue;
						if (!currentValue.equals(falseValue))
						{
							newValue = falseValue;
						}
						source.setValue(newValue);
					}
					catch (Exception oe)
					{
						System.out.println("! Exception in RuntimeMouseAction TOGGLESOURCE " + oe.getMessage());
					}
				}
			}
			else if (actionType.equals(WRITE_SOURCE_TO_LOCAL_FILE) || actionType.equals(APPEND_SOURCE_TO_LOCAL_FILE))
			{
				if (cond)
				{
					pp = 1;
				}
		
				// pp depends only on the condition; the file work also needs a non-null applet.
				if ((AppRuntime.applet != null) && (cond))
				{
					// From here on, each failure writes the error value for the action in use to
					// the data server's status name when a data server exists, and success writes
					// the ok value.
					cond   = (cond && (destination != null && source != null) ? true : false);

					if (cond)
					{
						try
						{
							// The destination holds the local file path; an empty path is reported
							// as an error.
							String destValue = destination.getString();
	
							if (destValue.length() > 0)
							{
								FileOutputStream outLocalFileStream = null;
								// Append mode adds to the end of an existing file, while write
								// mode truncates it first. In write mode an empty source therefore
								// leaves an empty file and still reports success.
								if (actionType.equals(APPEND_SOURCE_TO_LOCAL_FILE))
									outLocalFileStream = new FileOutputStream(destValue, true);
								else
									outLocalFileStream = new FileOutputStream(destValue);
	
								if (outLocalFileStream == null)
								{
									System.out.println("Error in RuntimeMouseAction APPEND/WRITE_SOURCETOLOCALFILE  the FileOutputStream is null");

									if (AppRuntime.applet != null && AppRuntime.dataServer != null)
									{
										if (actionType.equals(APPEND_SOURCE_TO_LOCAL_FILE))
											AppRuntime.dataServer.setValue(AppRuntime.appendStatusName, Integer.toString(AppRuntime.appendErrorValue));
										if (actionType.equals(WRITE_SOURCE_TO_LOCAL_FILE))
											AppRuntime.dataServer.setValue(AppRuntime.writeStatusName, Integer.toString(AppRuntime.writeErrorValue));
									}
								}
		 						else
								{
									try
									{
										String srcValue = source.getString();

										if (srcValue.length() > 0)
										{
											// getBytes uses the platform default charset, so the
											// bytes written depend on the machine running the
											// code.
											byte[] srcBytes = srcValue.getBytes();
											outLocalFileStream.write(srcBytes, 0, srcBytes.length);
										}

										if (AppRuntime.applet != null && AppRuntime.dataServer != null)
										{
											if (actionType.equals(APPEND_SOURCE_TO_LOCAL_FILE))
												AppRuntime.dataServer.setValue(AppRuntime.appendStatusName, Integer.toString(AppRuntime.appendOkValue));
											if (actionType.equals(WRITE_SOURCE_TO_LOCAL_FILE))
												AppRuntime.dataServer.setValue(AppRuntime.writeStatusName, Integer.toString(AppRuntime.writeOkValue));
										}
									}
									catch (Exception oe)
									{
										System.out.println("! Exception in RuntimeMouseAction APPEND/WRITE_SOURCETOLOCALFILE " + oe.getMessage());
										if (AppRuntime.applet != null && AppRuntime.dataServer != null)
										{
											if (actionType.equals(APPEND_SOURCE_TO_LOCAL_FILE))
												AppRuntime.dataServer.setValue(AppRuntime.appendStatusName, Integer.toString(AppRuntime.appendErrorValue));
											if (actionType.equals(WRITE_SOURCE_TO_LOCAL_FILE))
												AppRuntime.dataServer.setValue(AppRuntime.writeStatusName, Integer.toString(AppRuntime.writeErrorValue));
										}
									}
									finally
									{
										// Runs after the status has been set. If flush or close
										// throws, the outer catch records the error status over
										// the ok value.
										outLocalFileStream.flush();
										outLocalFileStream.close();
									}
								}
							}
							else
							{
								System.out.println("Error in RuntimeMouseAction APPEND/WRITE_SOURCETOLOCALFILE no local file path defined !! ");

								if (AppRuntime.applet != null && AppRuntime.dataServer != null)
								{
									if (actionType.equals(APPEND_SOURCE_TO_LOCAL_FILE))
										AppRuntime.dataServer.setValue(AppRuntime.appendStatusName, Integer.toString(AppRuntime.appendErrorValue));
									if (actionType.equals(WRITE_SOURCE_TO_LOCAL_FILE))
										AppRuntime.dataServer.setValue(AppRuntime.writeStatusName, Integer.toString(AppRuntime.writeErrorValue));
								}
							}
						}
						catch (Exception oe)
						{
							System.out.println("! Exception in RuntimeMouseAction APPEND/WRITE_SOURCETOLOCALFILE " + oe.getMessage());
							if (AppRuntime.applet != null && AppRuntime.dataServer != null)
							{
								if (actionType.equals(APPEND_SOURCE_TO_LOCAL_FILE))
									AppRuntime.dataServer.setValue(AppRuntime.appendStatusName, Integer.toString(AppRuntime.appendErrorValue));
								if (actionType.equals(WRITE_SOURCE_TO_LOCAL_FILE))
									AppRuntime.dataServer.setValue(AppRuntime.writeStatusName, Integer.toString(AppRuntime.writeErrorValue));
							}
	
						}
					}
					else
					{
						System.out.println("Error in RuntimeMouseAction APPEND/WRITE_SOURCETOLOCALFILE source or dest not defined !! ");
						if (AppRuntime.applet != null && AppRuntime.dataServer != null)
						{
							if (actionType.equals(APPEND_SOURCE_TO_LOCAL_FILE))
								AppRuntime.dataServer.setValue(AppRuntime.appendStatusName, Integer.toString(AppRuntime.appendErrorValue));
							if (actionType.equals(WRITE_SOURCE_TO_LOCAL_FILE))
								AppRuntime.dataServer.setValue(AppRuntime.writeStatusName, Integer.toString(AppRuntime.writeErrorValue));
						}
					}
				}
			}
			else if (actionType.equals(GOTO_ACTION_INDEX_FROM_SOURCE))
			{
				System.out.println("RuntimeMouseAction GOTOACTIONINDEXFROMSOURCE TO IMPLEMENT JD !! ");
			}
			else if (actionType.equals(POP_UP_TEQ_JUMP_SOURCE))
			{
				System.out.println("RuntimeMouseAction POPUPTEQJUMPSRC TO IMPLEMENT JD !! ");
			}
			else if (actionType.equals(GET_LOCAL_FILE_NAME_IN_DESTINATION))
			{
				if (cond)
				{
					pp = 1;
				}

				// Only a destination is needed; the chosen path is stored there.
				cond   = (cond && (destination != null ) ? true : false);

				if ((cond) && (AppRuntime.applet != null))
				{
					try
					{
						if (localFileDialog == null) 
						{
							localFileDialog = new FileDialog(AppRuntime.mainFrame, "Local file", FileDialog.LOAD);
						}
						// Title and modality are set on every call, and the modal show blocks
						// until the user picks a file or cancels.
						localFileDialog.setTitle("Get Local File Path");
						localFileDialog.setModal(true);
						localFileDialog.show();

						String directory = localFileDialog.getDirectory();

						String inputServerFile = localFileDialog.getFile();

	          			// On cancel the destination keeps its previous value.
	          			if (inputServerFile == null)
						{
							try
							{
								AppRuntime.mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
							}
							catch (Exception e)
							{
								System.out.println ("RuntimeMouseAction GETLOCALFILENAMEINDEST  when trying to set cursor");
							}
						}
						else
						{
							// Joined with one separator as in the download branch, then stored as
							// the full path.
							inputServerFile = (directory.endsWith(File.separator) ? directory + inputServerFile : directory + File.separator + inputServerFile);
							if (AppRuntime.debug) System.out.println ("RuntimeMouseAction GETLOCALFILENAMEINDEST The user selected file path is: " + inputServerFile);
							destination.setValue(inputServerFile);
						}
					}
					catch (Exception oe)
					{
						System.out.println("! Exception in RuntimeMouseAction GETLOCALFILENAMEINDEST " + oe.getMessage());
					}
				}
			}
			else if (actionType.equals(WRITE_SOURCE_TO_DESTINATION))
			{
				if (cond)
				{
					pp = 1;
				}

				// pp depends on the condition alone; a missing source or destination, or no
				// applet, then skips the write.
				cond   = (cond && ((destination) != null && (source != null) ? true : false));

				if ((cond) && (AppRuntime.applet != null))
				{
					String srcValue = source.getString();
					// TEXT, VARIABLE, INDEX and LIST destinations receive the source value as is.
					// The TEQ_FILE, CGI and URL types below instead treat it as a picture to jump
					// to, a CGI call or an address; other types are ignored.
					if (destination.type.equals(ActionValue.TEXT) || destination.type.equals(ActionValue.VARIABLE) || destination.type.equals(ActionValue.INDEX) || 
						destination.type.equals(ActionValue.LIST))	
					{
						destination.setValue (srcValue);
					}
					else if (destination.type.equals(ActionValue.TEQ_FILE))
					{
						try
						{
							if(srcValue.length() > 0)
							{
								int indexToJump = -1;
								
								// With fileVersion below 2 the source is a picture index such as
								// 3. From version 2 it is a file name: .teq is appended if
								// missing, and the name is looked up as given, then under
								// teqDirectory, so intro is tried as intro.teq and then
								// teqDirectory plus intro.teq. A name that is not found leaves -1
								// and no jump happens.
								if (AppRuntime.teqParser.fileVersion < 2 )
								{
									indexToJump = Integer.parseInt(srcValue);
								}
								else if (AppRuntime.teqParser.fileVersion >= 2 )
								{
									if (! srcValue.toLowerCase().endsWith(".teq")) srcValue = srcValue + ".teq";
									indexToJump = AppRuntime.pictureIndexOf(srcValue);
									if (indexToJump == -1) indexToJump = AppRuntime.pictureIndexOf(AppRuntime.teqDirectory + srcValue);
								}

								if (indexToJump >= 0)
								{
// ICI FAIRE LE JUMP TO TEQ
									AppRuntime.setCurrentPicture(indexToJump);
								}
							}
						}
						catch (Exception oe)
						{
							System.out.println ("! Exception in RuntimeMouseAction in jump to teq file " + oe.getMessage());
						}
					}
					else if (destination.type.equals(ActionValue.CGI))
					{
						try
						{
							if ((srcValue.length() > 0) && (AppRuntime.dataServer != null))
							{
								// The call is made only with a non-empty source and an existing
								// data server.
								AppRuntime.dataServer.callCgi(srcValue);
							}
						}
						catch (Exception oe)
						{
							System.out.println ("! Exception in RuntimeMouseAction in call CGI (" + srcValue + ") " + oe.getMessage());
						}
					}
					else if (destination.type.equals(ActionValue.URL))
					{
						URL url = null;
						// _self applies only when the destination's string is null; otherwise the
						// destination's value names the browser target.
						String targetName = "_self" ;
						try
						{
							if (destination.getString() != null) targetName = destination.getString();
							// Sources starting with http are treated as absolute, and anything
							// else, such as page2.html, is resolved against the document base. A
							// malformed address leaves url null, so nothing is opened.
							if (srcValue.startsWith("http"))
								url = new URL (srcValue);
							else
								url = new URL (AppRuntime.applet.getDocumentBase(), srcValue);
						} 
						catch (MalformedURLException e)
						{ 
							System.out.println("Exception in IButton in mouseDownEvent in jump to URL "+e.getMessage());
						}

						if (url != null)
						{
							// With no context from the applet now, the static copies saved by an
							// earlier jump are used. If none were saved, nothing happens.
							if ( AppRuntime.applet.getAppletContext() == null )
							{
									if (appletContext != null && documentBase != null)
									{
										// Sources ending in the audio extension, or a target equal
										// to defaultTarget ignoring case, are played as an audio
										// clip instead of opening a document.
										if ((srcValue.toLowerCase().endsWith(AppRuntime.audioExtension.toLowerCase())) || (targetName.equalsIgnoreCase(AppRuntime.defaultTarget)))
										{
											AudioClip ac;
											ac = AppRuntime.applet.getAudioClip (url);
											ac.play();
										}
										else
										{
											ActionUtil.prepare();
											appletContext.showDocument(url, targetName);
										}
									}
							}
							else
							{
								if (AppRuntime.applet.getAppletContext() != null)
								{
									// Saved into the static fields for later jumps from any
									// instance.
									appletContext = AppRuntime.applet.getAppletContext();
									documentBase = AppRuntime.applet.getDocumentBase();
									if ((srcValue.toLowerCase().endsWith(AppRuntime.audioExtension.toLowerCase())) || (targetName.equalsIgnoreCase(AppRuntime.defaultTarget)))
									{
											AudioClip ac;
											ac = AppRuntime.applet.getAudioClip (url);
											ac.play();
									}
									else
									{
										ActionUtil.prepare();
										AppRuntime.applet.getAppletContext().showDocument(url, targetName);
									}
								}	
							}
						}
					} // fin test DESTINATION URL
				}
			}
			else if (actionType.equals(INCREMENT_DEST_WITH_SOURCE))
			{
				if (cond)
				{
					pp = 1;
				}

				cond   = (cond && ((destination) != null && (source != null) ? true : false));

				if ((cond) && (AppRuntime.applet != null))
				{
					String srcValue 	= source.getString();
					String destValue	= destination.getString();
					boolean okInt 		= true;

					// Only TEXT and VARIABLE destinations are incremented. Integer addition is
					// tried first: source 2 and destination 40 give 42. Source 0.5 with
					// destination 1 fails parseInt, so okInt turns false and BigDecimal gives 1.5.
					// An empty source or destination changes nothing, and int sums wrap on
					// overflow without falling back.
					if (destination.type.equals(ActionValue.TEXT) || destination.type.equals(ActionValue.VARIABLE))
					{
						try
						{
							if (srcValue.length() > 0)
							{
								int srcValueInt 	= Integer.parseInt (srcValue);

								if (destValue.length() > 0)
								{
									int destValueInt = Integer.parseInt(destValue);
									int operationResultI = (srcValueInt + destValueInt);
									destValue = Integer.toString(operationResultI);
									destination.setValue(destValue);
								}
							}
						}
						catch (Exception oe1)
						{
							if (AppRuntime.debug) System.out.println("! Exception in RuntimeMouseAction INCREMENTDESTWITHSOURCE while integers adds so tries again with doubles " + oe1.getMessage());
							okInt = false;
						}
						try
						{
							if ((!okInt) && (srcValue.length() > 0))
							{
								// Reached only after the int path failed; the sum keeps the larger
								// scale, so 1.25 plus 1 gives 2.25.
								BigDecimal srcBigD = new BigDecimal (srcValue);

								if (destValue.length() > 0)	
								{
									BigDecimal destBigD = new BigDecimal (destValue);
									BigDecimal operationResultBD = destBigD.add(srcBigD);
									destValue = operationResultBD.toString();
									destination.setValue (destValue);
								}
							}
						}
						catch (Exception oe)
						{
							System.out.println ("! Exception in RuntimeMouseAction INCREMENTDESTWITHSOURCE while doubles adds " + oe.getMessage());
						}
					}
				}
			}
			else if (actionType.equals(ADD_SOURCE_TO_DESTINATION))
			{
				if (cond)
				{
					pp = 1;
				}

				cond   = (cond && ((destination) != null && (source != null) ? true : false));

				if ((cond) && (AppRuntime.applet != null))
				{
					String srcValue 	= source.getString();
					String destValue	= destination.getString();
					// Appends the source text to the destination text: destination ab with source
					// cd gives abcd. An empty source leaves the destination untouched, and other
					// destination types are ignored.
					if (destination.type.equals(ActionValue.TEXT) || destination.type.equals(ActionValue.VARIABLE) || destination.type.equals(ActionValue.INDEX) || destination.type.equals(ActionValue.LIST))	
					{
						try
						{
							if(srcValue.length() > 0)
							{
								String concatedValue 	= destValue + srcValue;
								destination.setValue(concatedValue);
							}
						}
						catch (Exception oe)
						{
							System.out.println ("! Exception in RuntimeMouseAction in add source to destination " + oe.getMessage());
						}
					}
				}
			}
			else if (actionType.equals(REMOVE_SOURCE_FROM_DESTINATION))
			{
				if (cond)
				{
					pp = 1;
				}

				cond   = (cond && ((destination) != null && (source != null) ? true : false));

				if ((cond) && (AppRuntime.applet != null))
				{
					String srcValue 	= source.getString();
					String destValue	= destination.getString();
					if (destination.type.equals(ActionValue.TEXT) || destination.type.equals(ActionValue.VARIABLE) || destination.type.equals(ActionValue.INDEX) || destination.type.equals(ActionValue.LIST))	
					{
						try
						{
							if(srcValue.length() > 0)
							{
								String concatedValue 	= "";
								int len = srcValue.length();

									// Removes every occurrence, searching again from the start
									// after each cut, so text that joins up after a removal goes
									// too. Destination aabb with source ab becomes ab, then the
									// empty string. The value is written back even when nothing
									// was found.
									int indexSP = destValue.indexOf(srcValue);

									while (indexSP >= 0 && indexSP < destValue.length())
									{
										String spStr = destValue.substring(0, indexSP);
										String epStr = destValue.substring(indexSP + len, destValue.length());
										concatedValue 	= spStr + epStr;
										destValue = concatedValue;
										indexSP = destValue.indexOf(srcValue);
									}
								destination.setValue(destValue);
							}
						}
						catch (Exception oe)
						{
							System.out.println ("! Exception in RuntimeMouseAction in remove source from destination " + oe.getMessage());
						}
					}
				}
			}
			else if (actionType.equals(REMOVE_LINE_FROM_DESTINATION))
			{
				if (cond)
				{
					pp = 1;
				}

				cond   = (cond && ((destination) != null && (source != null) ? true : false));

				if ((cond) && (AppRuntime.applet != null))
				{
					String srcValue 	= source.getString();
					String destValue	= destination.getString();
					String workValue	= destValue;
					if (destination.type.equals(ActionValue.TEXT) || destination.type.equals(ActionValue.VARIABLE) || destination.type.equals(ActionValue.INDEX) || destination.type.equals(ActionValue.LIST))	
					{
						try
						{
							if(srcValue.length() > 0)
							{
								String concatedValue 	= "";
								int line = 0;
								int srcLine = 0;

								try
								{
									// The source is the zero-based number of the line to delete,
									// counting only lines that are not marker lines. A non-number
									// resets the cursor and returns at once with pp already 1; a
									// negative number changes nothing.
									srcLine = Integer.parseInt(srcValue.trim());
								}
								catch (Exception e)
								{
									System.out.println ("! Exception in RuntimeMouseAction in REMOVE LINE FROM DESTINATION " + e.getMessage());
									AppRuntime.mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
									return (pp);
								}

								if (srcLine >= 0)
								{

//	split into lines on \n \r \f, lines starting with #! or #sp; are kept and not counted
									concatedValue 	= "";
									line = 0;

									String contentStr = "";
										contentStr = FileViewerP.normalizeLines(workValue);

										// StringTokenizer treats runs of delimiters as one and
										// yields no empty tokens, so blank lines disappear from
										// the result.
										StringTokenizer stringHandler = new StringTokenizer(contentStr, "\n\r\f");

										try
										{
											while(stringHandler.hasMoreTokens())
											{
												String Line = stringHandler.nextToken();
											
												// Marker lines are kept and not counted, so they can
												// never be the line removed. For lines a, #!x, b, c
												// with source 1, the line b is removed.
												if ( Line.startsWith("#!") || Line.startsWith("#sp;") )
												{
													// Each kept line is followed by the two characters
													// backslash and n rather than a newline, so the
													// result is a single line that also ends with that
													// pair.
													concatedValue 	= concatedValue + Line + "\\n";
												}
												else
												{	
													if (line != srcLine)
														concatedValue 	= concatedValue + Line + "\\n";
													line++;
												}
											}
										} 
										catch (Exception e)
										{
											System.out.println ("!!Exception in RuntimeMouseAction in remove line from destination " + e.getMessage());
										}

										workValue = concatedValue;
									// Written even when the line number is past the last line;
									// then only blank-line removal and the new separators change
									// the value.
									destination.setValue(workValue);
								}
							}
						}
						catch (Exception oe)
						{
							System.out.println ("! Exception in RuntimeMouseAction in remove line from destination " + oe.getMessage());
						}
					}
				}
			}

		}
		catch (Exception e)
		{
			// Anything escaping the branches, such as a null destination type, is printed here,
			// and pp keeps the value it had reached.
			System.out.println("Exception in RuntimeMouseAction.doTheAction() "+ e.getMessage());
		}

		try
		{
			AppRuntime.mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		catch (Exception e)
		{
			System.out.println ("Exception in runtimeaction.doTheAction when trying to set cursor");
		}

	// The cursor has been reset just above before the flag is returned to the caller.
	return (pp);
	}
}
