/*
 * Holds every user-visible text as a three-entry array indexed by RSSReader.languageIndex, with
 * English at 0, German at 1 and Spanish at 2, the order SettingsStore.initDefaults maps locales
 * onto. Each array must keep that length and order; an index of 3 or more throws
 * ArrayIndexOutOfBoundsException, so a new language needs an entry in every array.
 */
package unnamed;

/**
 * Central repository of translated strings in various languages.
 */
public final class Strings {
	
	public static final String[] channelInfoTitle = {
		"Channel Info", // default en
		"Channelinfo", // German
		"Info Canal", // Spanish
	};
	
	/**
	 * The trailing colon and space are part of the text, so TextField labels need no separator of
	 * their own.
	 */
	public static final String[] nameLabel = {
		"Name: ",
		"Name: ",
		"Nombre: ",
	};

	public static final String[] urlLabel = {
		"URL: ",
		"URL: ",
		"URL: ",
	};
	
	public static final String[] chooseChannelTitle = {
		"Choose Channel:",
		"Channel wählen:",
		"Elegir canal:",
	};

	public static final String[] settingsLabel = {
		"Settings",
		"Einstellungen",
		"Preferencias",
	};
	
	public static final String[] editLabel = {
		"Edit",
		"Ändern",
		"Cambiar",
	};
	
	public static final String[] newLabel = {
		"New",
		"Neu",
		"Nuevo",
	};
	
	public static final String[] backLabel = {
		"Back",
		"Zurück",
		"Volver",
	};
	
	public static final String[] saveLabel = {
		"Save",
		"Speichern",
		"Guardar",
	};
	
	public static final String[] cancelLabel = {
		"Cancel",
		"Abbruch",
		"Cancelar",
	};
	
	public static final String[] deleteLabel = {
		"Delete",
		"Löschen",
		"Borrar",
	};
	
	public static final String[] quitLabel = {
		"Quit",
		"Beenden",
		"Salir",
	};
	
	public static final String[] selectLabel = {
		"Select",
		"Wählen",
		"Seleccionar",
	};

	/**
	 * Each unit suffix starts with a space because ChannelListScreen.formatAge appends it straight
	 * after the number, as in "2 hour(s)".
	 */
	public static final String[] secondsSuffix = {
		" seconds",
		" Sekunden",
		" segundos",
	};
	
	public static final String[] minutesSuffix = {
		" minute(s)",
		" Minute(n)",
		" minuto(s)",
	};

	public static final String[] hoursSuffix = {
		" hour(s)",
		" Stunde(n)",
		" hora(s)",
	};

	public static final String[] daysSuffix = {
		" day(s)",
		" Tag(e)",
		" día(s)",
	};

	public static final String[] errorTitle = {
		"Error",
		"Fehler",
		"Error",
	};

	public static final String[] reloadLabel = {
		"Reload",
		"Neu laden",
		"Actualizar",
	};
	
	public static final String[] yesLabel = {
		"Yes",
		"Ja",
		"Sí",
	};

	public static final String[] noLabel = {
		"No",
		"Nein",
		"No",
	};
	
	public static final String[] noTitleText = {
		"[no title]",
		"[kein Titel]",
		"[sin titulo]",
	};

	/**
	 * ChannelListScreen joins this prefix, the formatted age and feedAgeSuffix into one prompt,
	 * giving a leading newline and then "The data for this feed is 2 hour(s) old, would you like
	 * to reload?".
	 */
	public static final String[] feedAgePrefix = {
		"\nThe data for this feed is ",
		"\nDie Einträge für diesen Kanal sind ",
		"\n¿Los datos de este canal son de hace ",
	};
	
	/**
	 * The Spanish suffix closes the question opened by the inverted mark in its prefix, so the two
	 * must change together.
	 */
	public static final String[] feedAgeSuffix = {
		" old, would you like to reload?",
		" alt, möchten Sie sie neu laden?",
		", quiere actualizarlos?"
	};
	
	/**
	 * Given to the InfoScreen reload prompt alongside the age text.
	 */
	public static final String[] reloadConfirmLabel = {
		"Reload",
		"Neu laden",
		"Actualizar",
	};
	
	static {
		String[] deleteChannelTitle = {
			"Delete Channel",
			"Channel löschen",
			"Borrar Canal",
		};
	}
	
	public static final String[] sendingText = {
		"Sending...",
		"Übertragen...",
		"Enviando...",
	};
	
	public static final String[] connectionErrorPrefix = {
		"Connection error: ",
		"Übertragungsfehler: ",
		"Error de conexión: ",
	};

	public static final String[] hostNotFoundText = {
		"Hostname not found.",
		"Server nicht gefunden.",
		"Servidor no encontrado.",
	};

	public static final String[] fileNotFoundText = {
		"File not found on server.",
		"Datei auf dem Server nicht gefunden.",
		"Archivo no encontrado en el servidor.",
	};
	
	public static final String[] networkErrorText = {
		"Network error.",
		"Netzwerkfehler.",
		"Error de red.",
	};
	
	public static final String[] detailsLabel = {
		"Details",
		"Details",
		"Detalles",
	};
	
	public static final String[] loadingText = {
		"Loading...",
		"Laden...",
		"Cargando...",
	};
	
	/**
	 * Serves as both the about form's title and the command that opens it; the German and Spanish
	 * entries read as version rather than about.
	 */
	public static final String[] aboutLabel = {
		"About",
		"Version",
		"Versión",
	};
	
	/**
	 * Identical in every language; AboutForm follows it with a fixed version string.
	 */
	public static final String[] appName = {
		"RSS Orbit",
		"RSS Orbit",
		"RSS Orbit",
	};
	
	/**
	 * Each entry is one string joined from several literals, with embedded newlines giving the
	 * line breaks in the about form's StringItem.
	 */
	public static final String[] aboutBodyText = {
		"© 2004 Alex Sample, Sample Software\n\n" +
		"Also take a look at our mobile blog client BlogPlanet at http://www.blogclient.example\n\n" +
		"Contact us for custom modifications and midlet development:\n" +
		"software@samplesoft.example\nhttp://www.samplesoft.example",
		"© 2004 Alex Sample, Sample Software\n\n" +
		"Kennen Sie schon unseren mobilen Blog Client BlogPlanet? http://www.blogclient.example\n\n" +
		"An Anpassungen oder Auftragsentwicklungen interessiert? Schicken Sie uns eine Mail an:\n" +
		"software@samplesoft.example\nhttp://www.samplesoft.example",
		"© 2004 Alex Sample, Sample Software\n\n" +
		"¿Ya conoce nuestro cliente de bitácoras BlogPlanet? http://www.blogclient.example\n\n" +
		"Contáctenos para adaptaciones personalizadas y desarrollo de software:\n" +
		"software@samplesoft.example\nhttp://www.samplesoft.example",
	};
	
	public static final String[] expirationLabel = {
		"Feed expiration (min)",
		"Feed Gültigkeit (Min)",
		"Validez (min)",
	};
	
	/**
	 * Entries name each language in itself, in index order.
	 */
	public static final String[] languageNames = {
		"English",
		"Deutsch",
		"Español",
	};
	
	public static final String[] registerLabel = {
		"Register",
		"Registrieren",
		"Registrar",
	};

	public static final String[] emailLabel = {
		"E-Mail Address",
		"E-Mail Adresse",
		"Correo electrónico",
	};

	public static final String[] registrationKeyLabel = {
		"Registration Key",
		"Registriercode",
		"Código",
	};

	/**
	 * Shown in the confirmation alert after a valid key is saved.
	 */
	public static final String[] registrationThanksText = {
		"Thank you for registering RSS Orbit!",
		"Vielen Dank für die Registrierung von RSS Orbit!",
		"¡Gracias por registrar RSS Orbit!",
	};

	/**
	 * Shown in an error alert after RegisterForm clears both fields.
	 */
	public static final String[] invalidKeyText = {
		"Invalid registration key.",
		"Ungültiger Registriercode.",
		"Código inválido.",
	};

	/**
	 * RegisterForm writes this into the 22-character key field, so a translation must stay within
	 * that limit.
	 */
	public static final String[] registeredLabel = {
		"Registered",
		"Registriert",
		"Registrado",
	};

	public static final String[] sharewareText = {
		"RSS Orbit is shareware. If you like it, please register it at http://www.blogclient.example and get rid of this message.",
		"RSS Orbit ist Shareware. Wenn Ihnen das Programm gefällt, registrieren Sie es bitte auf http://www.blogclient.example, dann verschwindet auch diese Meldung.",
		"RSS Orbit es shareware. Si le gusta este programa, por favor regístrelo en http://www.blogclient.example y este mensaje desaparecerá.",
	};

}
