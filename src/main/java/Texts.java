/**
 * The game's words and its team table. cGame.getText(type, i, j, -1) decodes one entry as UTF-8:
 * type 0 labels, 1 ingameTexts, 2 pages[i][j], 3 screenTexts[i][j], 4 messages, 5 titles,
 * 6 extras. Words drawn with the bitmap font use only A-Z, Ñ, 0-9, space and - : ; . , ! ? ¡ ¿ < >.
 */
public class Texts {

	// Type 0: match banners and cup titles.
	static byte[][] labels = b(new String[] {
		"KICK OFF",		// 0 state 9
		"THROW IN",		// 1 state 12
		"CORNER",		// 2 state 13
		"GOAL KICK",		// 3 state 14
		"FREE KICK",		// 4 state 10
		"PENALTY",		// 5 state 11
		"HALF TIME",		// 6 state 16
		"FULL TIME",		// 7 state 16
		"GOAL!",		// 8 state 15 and a scored shoot-out kick
		"MISSED!",		// 9 a missed shoot-out kick
		"WINNER:",		// 10 before the shoot-out winner's name
		"KNOCKED OUT",		// 11 bracket title once the player is out
		"VS",			// 12 between the two team names
		"PENALTIES",		// 13 read by no screen
		"KNOCK-OUT STAGE",	// 14 to 17: bracket title, 14 + round
		"QUARTER-FINALS",
		"SEMI-FINALS",
		"FINAL",
		"CHAMPIONS!"		// 18 trophy screen
	});

	// Type 1: the pause menu (state 13), one row each; rows lead to states 12, 6, 5, 0 and 10.
	static byte[][] ingameTexts = b(new String[] {"CONTINUE", "OPTIONS", "HELP", "MAIN MENU", "EXIT GAME"});

	// Type 2: the match screens.
	static byte[][][] pages = {
		// team picker: title for the first and the second pick, then the three bar labels
		b(new String[] {"CHOOSE YOUR TEAM", "CHOOSE OPPONENT", "ATTACK", "MIDFIELD", "DEFENCE"}),
		// formations 4 to 8, in the order of cWorld's sets 4 to 8
		b(new String[] {"MATCH SETUP", "FORMATION", "4-4-2", "4-3-3", "3-5-2", "5-3-2", "4-5-1"}),
		// match length: matchLength 4, 6 or 8
		b(new String[] {"MATCH LENGTH", "4 MINUTES", "6 MINUTES", "8 MINUTES"}),
		// music (musicEnabled): title, on, off and the text under each
		b(new String[] {"MUSIC", "ON", "OFF", "MUSIC PLAYS DURING THE MATCH.", "NO MUSIC DURING THE MATCH."}),
		// group table: title, the 7 column headings of groupTable (4 and 5 not shown), out, through,
		// and the word after each of the top two
		b(new String[] {"GROUP STAGE", "TEAM", "P", "W", "D", "L", "GF", "GA", "PTS", "ELIMINATED", "QUALIFIED!", "QUALIFIES"})
	};

	// Type 3: the menu screens, one array per state of paintMenu, entry 0 the title.
	static byte[][][] screenTexts = {
		// 0 sound prompt
		b(new String[] {"ENABLE SOUND?", "YES", "NO"}),
		// 1 main menu: rows 0 to 5 show entries 1, 2, 3, 4, 6, 5
		b(new String[] {"MAIN MENU", "PLAY", "OPTIONS", "HELP", "ABOUT", "EXIT", "MORE GAMES"}),
		// 2 game mode (gameMode 0, 1, 2)
		b(new String[] {"GAME MODE", "TOURNAMENT", "FRIENDLY", "PENALTIES"}),
		// 3 tournament
		b(new String[] {"TOURNAMENT", "NEW TOURNAMENT", "CONTINUE"}),
		// 4 no state opens this screen; row 1 sets isPaused
		b(new String[] {"GAME TYPE", "MATCH", "PRACTICE"}),
		// 5 help: every entry after the title is a page; a page with '&' is a list of
		// "dy%x$TEXT&" lines (x -1: wrapped and centred)
		b(new String[] {"HELP",
			"PLAY A TOURNAMENT, A FRIENDLY MATCH OR A PENALTY SHOOT-OUT WITH ONE OF TWELVE NATIONAL TEAMS. PRESS 5 FOR THE NEXT PAGE, 2 TO GO BACK.",
			"0%-1$CONTROLS&6%10$2 4 6 8: RUN&0%10$1 3 7 9: DIAGONALS&0%10$5: PASS&0%10$RIGHT SOFT KEY: SHOOT&0%10$LEFT SOFT KEY: PAUSE&6%10$WITHOUT THE BALL A&0%10$KICK KEY IS A TACKLE.&",
			"WHEN A THROW IN, CORNER, GOAL KICK, FREE KICK OR PENALTY IS GIVEN, PRESS 5 TO TAKE IT. AIM WITH THE KEYS, THEN KICK.",
			"FOUR TEAMS PLAY IN A GROUP. A WIN GIVES 3 POINTS, A DRAW 1. THE TOP TWO GO ON TO THE QUARTER-FINALS. A DRAWN CUP MATCH ENDS IN PENALTIES. PROGRESS IS SAVED AFTER EVERY MATCH.",
			"0%-1$GROUP TABLE&6%10$P: PLAYED&0%10$W: WON&0%10$D: DRAWN&0%10$L: LOST&0%10$PTS: POINTS&"}),
		// 6 options: title, on, off, row 0 label, [4] read by nothing, row 1 label
		b(new String[] {"OPTIONS", "ON", "OFF", "SOUND", "URL", "MUSIC"}),
		// 7 key setup prompts, one per key
		b(new String[] {"KEY SETUP", "PRESS THE PASS KEY", "PRESS THE SHOT KEY", "PRESS 2ND SHOT KEY"}),
		// 8 no screen reads it (the music screen reads pages[3])
		b(new String[] {"MUSIC"}),
		// 9 about: title, the pages shown after the code 1-3-7-9-0, then the three locked texts
		b(new String[] {"ABOUT",
			"CODE ACCEPTED. WELCOME TO THE COACH ROOM.",
			"IN A SHOOT-OUT EACH SIDE TAKES FIVE KICKS, THEN ONE PAIR AT A TIME UNTIL ONE SIDE IS AHEAD.",
			"4-3-3 AND 3-5-2 PUT MORE PLAYERS UP FRONT. 5-3-2 AND 4-5-1 KEEP THE BACK LINE SAFE.",
			"PASS WHEN A DEFENDER COMES CLOSE AND SHOOT ONLY NEAR THE GOAL.",
			"A FOOTBALL GAME FOR YOUR PHONE",
			"VERSION 1.0",
			"PRESS 5 TO RETURN"}),
		// 10 exit question
		b(new String[] {"EXIT GAME?", "YES", "NO"}),
		// 11 link: title, text while connecting, text, then the URL in parts ("URL" = unused part)
		b(new String[] {"MORE GAMES", "CONNECTING...", "MORE GAMES ARE WAITING FOR YOU AT:",
			"http://wap.example.com", "URL", "/games"})
	};

	// Type 4: 2 while loading, 3 while saving; 0 and 1 are read by no screen.
	static byte[][] messages = b(new String[] {"PLEASE WAIT", "READY", "LOADING...", "SAVING..."});

	// Type 5: no screen reads one.
	static byte[][] titles = {};

	/**
	 * One row per team: [0] name, [1..3] attack, midfield and defence bars 0..5, [4] default
	 * formation 4..8, [5] ten "NAME;VALUE%" players (player 0 the centre forward, 9 the last
	 * defender), [6] the keeper "NAME;VALUE". Row t also picks flag frame t and kit palette pt<t>.bin.
	 */
	static String[][] teamData = {
		{"ARGENTINA", "5", "4", "4", "5", "VILLAFAÑE;8.5%ROBLEDO;8%QUIROGA;7.5%LUCERO;7.5%ARANDA;7%BUSTOS;7%FERREYRA;7%MANSILLA;7.5%ACOSTA;7%PEREYRA;7.5%", "OLMEDO;8"},
		{"BOLIVIA", "2", "2", "3", "8", "CHOQUE;6%MAMANI;5.5%QUISPE;6%CONDORI;5.5%FLORES;6%VARGAS;5.5%APAZA;5%TICONA;5.5%CALLE;5%AÑEZ;5.5%", "CUSI;6"},
		{"BRAZIL", "5", "5", "3", "5", "TEIXEIRA;9%MACEDO;8.5%CARDOSO;8.5%MOREIRA;8%PAIVA;8%QUEIROZ;7.5%BRANDAO;7.5%SAMPAIO;7.5%FONSECA;7%GUIMARAES;7.5%", "TAVARES;7.5"},
		{"CHILE", "3", "4", "3", "4", "CONTRERAS;7%SEPULVEDA;7%ARAYA;6.5%TAPIA;7%FUENZALIDA;6.5%JARA;6.5%OYARZUN;6%CORNEJO;6.5%VALDES;6%ESPINOZA;6.5%", "SAAVEDRA;7"},
		{"COLOMBIA", "4", "4", "3", "5", "OSPINO;7.5%CAICEDO;7.5%ARBELAEZ;7%MOSQUERA;7%RENTERIA;7%BETANCUR;6.5%GAVIRIA;6.5%ECHEVERRI;7%PALACIO;7%RESTREPO;6.5%", "CARMONA;7"},
		{"ECUADOR", "3", "3", "3", "4", "ANGULO;7%QUIÑONEZ;6.5%ARROYO;6.5%CHALA;6.5%MINDA;6%PLAZA;6.5%BORJA;6%COROZO;6.5%OBANDO;6%ZAMBRANO;6.5%", "ESPINEL;6.5"},
		{"PARAGUAY", "3", "3", "4", "7", "BENITEZ;7%RECALDE;7%OVIEDO;6.5%CACERES;6.5%ORTIGOZA;6.5%GAMARRA;6.5%AYALA;6.5%VILLALBA;6.5%INSFRAN;7%MARECOS;7%", "FRETES;7.5"},
		{"PERU", "3", "3", "2", "6", "HUAMAN;7%CUETO;7%SOLANO;6.5%YUPANQUI;6.5%RAMIREZ;6%LOYOLA;6.5%MEDRANO;6.5%TORRES;6%ZEGARRA;6%GARCIA;6%", "RIVERO;6.5"},
		{"URUGUAY", "4", "4", "4", "4", "SILVERA;8%OLIVERA;7.5%RODRIGUEZ;7%CASTILLO;7%PEREZ;7%LEMOS;7%MONTERO;7.5%GODOY;7.5%SANGUINETTI;7%BARRETO;7.5%", "FERRO;7.5"},
		{"VENEZUELA", "2", "2", "2", "8", "ARISMENDI;6%CHACON;5.5%VIZCAINO;5.5%MARQUEZ;5.5%ROJAS;5.5%URDANETA;5%GUERRA;5.5%SALAZAR;5%MONAGAS;5.5%BRICEÑO;5.5%", "HERNANDEZ;6"},
		{"MEXICO", "4", "3", "3", "5", "CARRILLO;7.5%ORNELAS;7%ZUÑIGA;7%PADILLA;7%ESPARZA;6.5%GALINDO;6.5%VILLEGAS;6.5%ARELLANO;7%TREVIÑO;6.5%CERVANTES;7%", "OROZCO;7"},
		{"COSTA RICA", "2", "3", "3", "7", "SOLIS;6.5%MORA;6%CHAVARRIA;6%BRENES;6%UGALDE;6%JIMENEZ;6%CASCANTE;5.5%MONGE;6%QUESADA;6%CALVO;6.5%", "ALFARO;6.5"}
	};

	// Type 6: the team names, row t of teamData[t][0].
	static byte[][] extras = new byte[teamData.length][];

	static {
		for (int t = 0; t < teamData.length; t++) {
			extras[t] = b(new String[] {teamData[t][0]})[0];
		}
	}

	// The strings as UTF-8 bytes, one entry each.
	static byte[][] b(String[] s) {
		byte[][] out = new byte[s.length][];
		for (int i = 0; i < s.length; i++) {
			try {
				out[i] = s[i].getBytes("UTF-8");
			} catch (Exception e) {
				out[i] = s[i].getBytes();
			}
		}
		return out;
	}
}
