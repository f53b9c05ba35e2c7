/*
 * Holds string labels for user actions, screens, popups and playback events, grouped under
 * comments by screen or feature: login and signup, side menu and queue, search, favorites, album,
 * artist, playlists, saved tracks, literature, player, premium and audio ads. There are no methods
 * and no mutable state; callers read a field and pass its text on, so the only contract is the
 * exact text of each literal. Many controls get two fields, a PascalCase value and a field ending
 * in _AMPLITUDE whose value is usually the same words with the first letter lowered. Every field
 * is a static final String set from a literal, so javac copies the text into each class that reads
 * it, and a changed value reaches only classes recompiled afterwards.
 */
package com.calroro.csongs.analytics;

/**
 * Fields are read through the class name, for example Analytics.TRACK_FAVORITE. Field names do not
 * reliably predict their text: TRACK_START holds "trackDownloadStart" and LOGIN_FACEBOOK holds
 * "loginWithFacebook". Check the literal before reusing a field for a new purpose.
 */
public class Analytics {
    /**
     * Favoriting and unfavoriting are two separate labels rather than one label with a state, so
     * code that toggles a favorite must pick the field that matches the new state. The many
     * "...FavoriteInOptionsButton" labels below name only the control; their text does not say
     * which way the toggle went.
     */
    public static final String TRACK_FAVORITE = "trackFavorite";
    public static final String TRACK_UNFAVORITE = "trackUnfavorite";
    /**
     * LOGIN_USER has no login method in its text, while the three fields after it carry the method
     * in the value. "With" appears in all three values but only in the LOGIN_WITH_EMAIL field
     * name, so the pattern lives in the values, not the names.
     */
    public static final String LOGIN_USER = "loginUser";
    public static final String LOGIN_FACEBOOK = "loginWithFacebook";
    public static final String LOGIN_SMS = "loginWithSMS";
    public static final String LOGIN_WITH_EMAIL = "loginWithEmail";

    /**
     * LOGIN_SUCCESSFULLY and LOGOUT are camelCase texts with no screen prefix. The per-method
     * success labels (LOGIN_FACEBOOK_SUCESS, LOGIN_SMS_SUCESS) are separate strings, so a general
     * success and a method-specific success never compare equal.
     */
    public static final String LOGIN_SUCCESSFULLY = "loggedInSuccessfully";
    public static final String LOGOUT = "logoutUser";

    /**
     * Despite their names, TRACK_START and TRACK_CANCEL hold download texts ("trackDownloadStart",
     * "trackDownloadCancel"), and TRACK_REMOVED holds "trackRemove". They match by wording the
     * list-level LIST_DOWNLOAD_START, LIST_DOWNLOAD_CANCEL and LIST_DOWNLOAD_REMOVE declared
     * further down.
     */
    public static final String PLAYLIST_CREATE = "playlistCreated";
    public static final String TRACK_REMOVED = "trackRemove";
    public static final String TRACK_START = "trackDownloadStart";
    public static final String TRACK_CANCEL = "trackDownloadCancel";
    public static final String PLAYLIST_DELETE = "playlistDelete";
    public static final String ADD_TRACK_TO_PLAYLIST = "addTrackToPlaylist";

    /**
     * TRACK_STREAM ("trackStreamStart"), TRACK_START ("trackDownloadStart") and
     * TRACK_START_PLAY_BACK ("startTrackPlayback") are three distinct strings. The third also uses
     * a different word order, so a text search for "trackStream" finds only TRACK_STREAM.
     */
    public static final String TRACK_STREAM = "trackStreamStart";

    /**
     * TRACK_ENDED and TRACK_SWITCH are separate texts, so a handler that reacts to either one has
     * to compare against both.
     */
    public static final String TRACK_ENDED = "trackPlaybackEnded";

    public static final String TRACK_SWITCH = "trackSwitch";
    public static final String SESSION_START = "sessionStart";

    /**
     * PLAY_PAUSE_TRACK is one label for both directions of the toggle. The shuffle and repeat
     * groups further down give each state its own string instead. With PLAYER_PAGE_PLAY_PAUSE and
     * MINI_PLAYER_PLAY_PAUSE, the class has three play-pause texts.
     */
    public static final String PLAY_PAUSE_TRACK = "playPauseTrack";




    //DeepLink Values
    public static final String DEEPLINK = "deeplink";
    /**
     * PUSH, RESPONSE and RESUMED hold single common words with no prefix, so a text search for
     * "push" or "response" also hits unrelated code; look them up by field name. PUSH ("push") and
     * PUSH_NOTIFICATION ("pushNotification") are different strings.
     */
    public static final String PUSH = "push";
    public static final String RESPONSE = "response";
    public static final String RESUMED = "resumed";
    /**
     * The two background transitions are separate strings rather than one label with a direction.
     * RESUMED ("resumed") is a third text and does not equal RESUMED_FROM_BACKGROUND.
     */
    public static final String RESUMED_FROM_BACKGROUND = "appResumedFromBackground";
    public static final String SENT_TO_BACKGROUND = "appSentToBackground";



    //Splash Page
    public static final String SPLASH_PAGE = "splashScreenOpened";
    //Welcome Page
    public static final String WELCOME_PAGE = "welcomePageOpened";
    //Landing Page
    public static final String PAGE_LANDING = "pageLanding";
    /**
     * These two values begin with "SplashScreen" even though the fields are named LANDING_PAGE and
     * sit under the landing page heading. The page-level texts are SPLASH_PAGE
     * ("splashScreenOpened") and PAGE_LANDING ("pageLanding"), so the page and button strings
     * share no common prefix.
     */
    public static final String LANDING_PAGE_LOGIN = "SplashScreenLoginButton";
    public static final String LANDING_PAGE_SIGNUP = "SplashScreenSignupButton";
    //WebPage
    public static final String WEB_PAGE = "webViewPageOpened";
    //Login Page
    public static final String LOGIN_PAGE_BACK_BUTTON = "loginPageBackButton";
    /**
     * LOGIN_PAGE_SIGNUP_BUTTON ("goToSignupButton") and LOGIN_BUTTON ("loginButton") carry no page
     * prefix, while LOGIN_PAGE_BACK_BUTTON does. SIGNUP_BUTTON below uses the same unprefixed
     * form.
     */
    public static final String LOGIN_PAGE_SIGNUP_BUTTON = "goToSignupButton";
    public static final String LOGIN_BUTTON = "loginButton";
    //Forgot Password
    public static final String FORGOT_PASSWORD = "LoginPageForgotPasswordButton";
    /**
     * FORGOT_PASSWORD is a PascalCase button text with a "LoginPage" prefix, while
     * FORGOT_PASSWORD_POPUP is camelCase. The shared words "ForgotPassword" start with a capital
     * in the first text and a lowercase letter in the second.
     */
    public static final String FORGOT_PASSWORD_POPUP = "forgotPasswordPopupOpened";
    //Signup Page
    public static final String SIGNUP_PAGE_BACK_BUTTON = "signupPageBackButton";
    public static final String SIGNUP_BUTTON = "signupButton";
    //Login Signup Page
    public static final String LOGIN_SIGNUP_PAGE_LOGIN_BUTTON = "loginSignupPageLoginButton";
    public static final String LOGIN_SIGNUP_PAGE_SIGNUP_BUTTON = "loginSignupPageSignupButton";
    /**
     * LOGIN_SIGNUP_SELECTED holds "signUpSelected", the same text as SIGNUP_SELECTED further down.
     * Anything that receives only the string cannot tell which field produced it, and the two
     * compare equal with equals; as interned literals they are also == to each other.
     */
    public static final String LOGIN_SIGNUP_SELECTED = "signUpSelected";
    //FaceBook_SMS_Button
    public static final String LOGIN_FACEBOOK_POPUP = "LoginPopupFacebookButton";
    public static final String LOGIN_FACEBOOK_SUCESS = "facebookLoginSucceeded";
    public static final String LOGIN_SMS_POPUP = "LoginPopupSMSButton";
    public static final String LOGIN_SMS_SUCESS = "loginWithSMSSucceeded";
    public static final String SIGNUP_FACEBOOK_POPUP = "SignupPopupFacebookButton";
    public static final String SIGNUP_SMS_POPUP = "SignupPopupSMSButton";
    public static final String SIGNUP_EMAIL = "signupWithEmail";
    public static final String LOGIN_POPUP = "LoginPopupLoginButton";
    public static final String SIGNUP_POPUP = "SignupPopupSignupButton";

    /**
     * SIGNUP_USER, SIGNUP_SUCESS and SIGNUP_SUCCESSFULLY are three distinct texts ("signupUser",
     * "signupUserSucceeded", "signedUpSuccessfully"). A consumer counting successful signups has
     * to decide which of the two success strings it matches.
     */
    public static final String SIGNUP_USER = "signupUser";
    public static final String SIGNUP_SUCESS = "signupUserSucceeded";
    //SignUp Successful
    public static final String SIGNUP_SUCCESSFULLY = "signedUpSuccessfully";

    //Menu Click
    public static final String MENU_BUTTON = "NavBarMenuButton";
    /**
     * The value of an _AMPLITUDE field usually repeats its partner's words with only the first
     * letter lowered: "NavBarMenuButton" becomes "navBarMenuButton". The two are different Java
     * strings, so a lookup or switch on one never matches the other. Several pairs below do not
     * follow this rule exactly.
     */
    public static final String MENU_BUTTON_AMPLITUDE = "navBarMenuButton";
    //Side Menu Bar
    public static final String SIDE_MENU_PLAYLIST_BUTTON = "sideMenuPlaylistsButton";
    /**
     * The SIDE_MENU_ fields here are camelCase ("sideMenu..."), while the SLIDE_MENU_ fields below
     * are PascalCase ("SideMenu..."). For example, SIDE_MENU_PLAYLIST_BUTTON and
     * SLIDE_MENU_PLAYLIST_BUTTON hold "sideMenuPlaylistsButton" and "SideMenuPlaylistsButton",
     * which differ only in the first letter; the favorites fields pair the same way.
     */
    public static final String SIDE_MENU_FAVORITE_BUTTON = "sideMenuFavoritesButton";
    /**
     * The two premium side-menu texts are not a case pair. SIDE_MENU_PREMIUM_BUTTON is
     * "sideMenuPremiumCTAButton" and SLIDE_MENU_PREMIUM_BUTTON is "SideBarPremiumButton", so
     * neither can be derived from the other.
     */
    public static final String SIDE_MENU_PREMIUM_BUTTON = "sideMenuPremiumCTAButton";
    public static final String SIDE_MENU_BROWSE_BUTTON = "sideMenuBrowseButton";
    public static final String SIDE_MENU_SETTING_BUTTON = "sideMenuSettingsButton";
    public static final String SIDE_MENU_SAVE_SONG_BUTTON = "sideMenuSavedTracksButton";
    //Side Menu
    public static final String SLIDEBAR = "SideBar";
    public static final String SLIDE_MENU_LOGOUT_BUTTON = "SideMenuLogoutButton";
    public static final String SLIDE_MENU_LOGIN_BUTTON = "SideMenuLoginButton";
    public static final String SLIDE_MENU_HOME_BUTTON = "SideMenuHomeButton";
    /**
     * The camelCase home label sits here in the SLIDE_MENU_ block rather than with the SIDE_MENU_
     * fields above. It still differs from SLIDE_MENU_HOME_BUTTON only in the first letter.
     */
    public static final String SLIDE_MENU_HOME_BUTTON_AMPLITUDE = "sideMenuHomeButton";
    public static final String SLIDE_MENU_PREMIUM_BUTTON = "SideBarPremiumButton";
    public static final String SLIDE_MENU_FEEDBACK_BUTTON = "SideMenuFeedbackButton";
    public static final String SLIDE_MENU_PLAYLIST_BUTTON = "SideMenuPlaylistsButton";
    public static final String SLIDE_MENU_FAVOURITE_BUTTON = "SideMenuFavoritesButton";
    public static final String SLIDE_MENU_CURATED_PLAYLIST_BUTTON = "SideMenuCuratedPlaylistsButton";
    public static final String SLIDE_MENU_LITERATURE_BUTTON = "SideMenuLiteratureButton";
    public static final String SLIDE_MENU_INVITE_BUTTON = "SidMenuInviteButton";
    /**
     * Although these fields are named SLIDE_MENU_, their values start with "SideQueue", as do
     * SLIDE_QUEUE_CLEAR_BUTTON and the recommendation and offline-mode switch labels further down.
     * QUEUE_BUTTON starts with "NavBar" instead.
     */
    public static final String SLIDE_MENU_QUEUE_SAVE_BUTTON = "SideQueueSaveButton";
    public static final String SLIDE_MENU_QUEUE_DOWNLOAD_BUTTON = "SideQueueDownloadButton";
    public static final String SLIDE_QUEUE_CLEAR_BUTTON = "SideQueueClearButton";
    public static final String QUEUE_BUTTON = "NavBarQueueButton";

    /**
     * CLEAR_QUEUE, LIST_REPLACE_QUEUE and the add labels name the queue change itself and are
     * separate from the button texts such as SLIDE_QUEUE_CLEAR_BUTTON. A clear started from the
     * side queue can therefore be described by two different strings.
     */
    public static final String CLEAR_QUEUE = "clearQueue";
    public static final String LIST_ADD_QUEUE = "listAddToQueue";
    public static final String LIST_REPLACE_QUEUE = "listReplaceQueue";
    public static final String ADD_TRACK_QUEUE = "addTrackToQueue";
    /**
     * Each of the two add-to-queue labels has a twin ending in "DeferredByAd", for example
     * "listAddToQueue" and "listAddToQueueDeferredByAd". The deferred case lives in the text, so a
     * consumer counting adds must match both strings; LIST_REPLACE_QUEUE has no such twin.
     */
    public static final String LIST_ADD_QUEUE_DEFERRED = "listAddToQueueDeferredByAd";
    public static final String ADD_TRACK_QUEUE_DEFERRED = "addTrackToQueueDeferredByAd";
    /**
     * QUEUE_PAGE ("sideQueueMenuOpened") is the opening counterpart of MENU_PAGE__QUEUE_CLOSED
     * ("sideQueueMenuClosed"), and MENU_PAGE_OPEN and MENU_PAGE_CLOSED form the same open/close
     * pair for the side bar. The field names of the queue pair share no stem, so find them by
     * value.
     */
    public static final String QUEUE_PAGE = "sideQueueMenuOpened";
    //Side Menu
    public static final String MENU_PAGE_OPEN = "sideBarMenuOpened";
    public static final String MENU_PAGE_CLOSED = "sideBarMenuClosed";
    public static final String MENU_PAGE__QUEUE_CLOSED = "sideQueueMenuClosed";

    //Login POPUP
    public static final String LOGIN_OPENED = "loginPopupOpened";
    /**
     * These texts label the login popup being opened, selected and dismissed ("loginPopupOpened",
     * "loginSelected", "dismissedLogin"). The signup set below mirrors them, but only the login
     * set has a yes-button label.
     */
    public static final String LOGIN_SELECTED = "loginSelected";
    public static final String LOGIN_DISMISS = "dismissedLogin";
    public static final String LOGIN_POPUP_YES_BUTTON = "loginPopupYesButton";
    //SignUpPage
    public static final String SIGNUP_OPENED = "signupPopupOpened";
    /**
     * SIGNUP_SELECTED repeats the text of LOGIN_SIGNUP_SELECTED. Changing either literal splits
     * them, and code comparing against one will then stop matching strings that came from the
     * other.
     */
    public static final String SIGNUP_SELECTED = "signUpSelected";
    public static final String SIGNUP_DISMISS = "dismissedSignup";
    //No internet Connection POPUP
    public static final String NO_CONNECTION_POPUP = "noConnectPopupOpened";




    //Recommendation
    public static final String RECOMMENDATION_BUTTON = "SideQueueRecommendationSwitchButton";
    /**
     * RECOMMENDATION_BUTTON names the switch control, and RECOMMENDATION_ON and RECOMMENDATION_OFF
     * give each state its own string, so one use of the switch can produce both a button text and
     * a state text. RECOMMENDATION_ALERT is a separate popup label whose text mentions offline
     * mode.
     */
    public static final String RECOMMENDATION_POPUP_OPEN = "recommendationsPromptOpened";
    public static final String RECOMMENDATION_ALERT = "noRecommendationInOfflineModePopupOpened";
    public static final String RECOMMENDATION_ON = "recommendationsOn";
    public static final String RECOMMENDATION_OFF = "recommendationsOff";
    //OfflineMode
    public static final String OFFLINE_MODE_BUTTON = "SideQueueOfflineModeSwitchButton";
    /**
     * The offline-mode labels mirror the recommendation set: one "SideQueue...SwitchButton"
     * control text, one prompt text and an On/Off pair.
     */
    public static final String OFFLINE_MODE_POPUP_OPEN = "offlineModePromptOpened";
    public static final String OFFLINE_MODE_ON = "offlineModeOn";
    public static final String OFFLINE_MODE_OFF = "offlineModeOff";
    //SaveSong
    public static final String SAVE_OFFLINE_POPUP_OPEN = "saveHelpPromptOpened";





    //Home Page
    public static final String HOME_PAGE = "homePageOpened";
    //Bottom Button Header
    public static final String BROWSE_PAGE_TILE_BUTTON = "browsePageTileButton";
    /**
     * Home tiles have three texts: the PascalCase button, its camelCase partner, and
     * HOME_PAGE_TILE_ClICK ("aHomePageTileClicked"), which begins with a lowercase "a" and so
     * shares no prefix with the other two. BROWSE_PAGE_TILE_BUTTON has no PascalCase partner.
     */
    public static final String HOME_PAGE_TILE_BUTTON = "HomePageTileButton";
    public static final String HOME_PAGE_TILE_BUTTON_AMPLITUDE = "homePageTileButton";
    public static final String HOME_PAGE_TILE_ClICK = "aHomePageTileClicked";
    /**
     * BACK_BUTTON_CLICK and BUTTON_CLICK carry no screen name, unlike most button texts in the
     * class. If the screen is needed, it has to be sent separately from these strings.
     */
    public static final String BACK_BUTTON_CLICK = "backButton";
    public static final String BUTTON_CLICK = "buttonClick";
    //searchPage
    public static final String SEARCH_HEADER = "headerSearchInputField";
    /**
     * This field is not the case partner of SEARCH_HEADER, even though the naming suggests it.
     * Their texts, "headerSearchButton" and "headerSearchInputField", use different words.
     */
    public static final String SEARCH_HEADER_BUTTON_AMPLITUDE = "headerSearchButton";
    /**
     * RECENT_SEARCH_ClICK shares the leading-"a" form of HOME_PAGE_TILE_ClICK. The four
     * RECENT_SEARCH_*_BUTTON texts below use a "recentlySearched" prefix instead, so the two sets
     * have no common text to match on.
     */
    public static final String RECENT_SEARCH_ClICK = "aSearchResultClicked";
    /**
     * The four search tab buttons come in pairs that differ only in the first letter, for example
     * "SearchAlbumButton" and "searchAlbumButton". The page pair is the exception: "SearchOpened"
     * and "searchPageOpened".
     */
    public static final String SEARCH_PAGE = "SearchOpened";
    public static final String SEARCH_PAGE_AMPLITUDE = "searchPageOpened";
    public static final String SEARCH_PAGE_SONG_BUTTON = "SearchTrackButton";
    public static final String SEARCH_PAGE_SONG_BUTTON_AMPLITUDE = "searchTrackButton";
    public static final String SEARCH_PAGE_ALBUM_BUTTON = "SearchAlbumButton";
    public static final String SEARCH_PAGE_ALBUM_BUTTON_AMPLITUDE = "searchAlbumButton";
    public static final String SEARCH_PAGE_ARTIST_BUTTON = "SearchArtistButton";
    public static final String SEARCH_PAGE_ARTIST_BUTTON_AMPLITUDE = "searchArtistButton";
    public static final String SEARCH_PAGE_PLAYLIST_BUTTON = "SearchPlaylistButton";
    public static final String SEARCH_PAGE_PLAYLIST_BUTTON_AMPLITUDE = "searchPlaylistButton";
    public static final String RECENT_SEARCH_SONG_BUTTON = "recentlySearchedTrackButton";
    public static final String RECENT_SEARCH_ALBUM_BUTTON = "recentlySearchedAlbumButton";
    public static final String RECENT_SEARCH_ARTIST_BUTTON = "recentlySearchedArtistButton";
    public static final String RECENT_SEARCH_PLAYLIST_BUTTON = "recentlySearchedPlaylistButton";
    /**
     * The search page has two add-to-queue texts that differ in wording, not just case
     * ("SearchTrackAddToQueueButton" and "searchPageAddTrackToQueueButton"), so each must be
     * compared on its own. The search detail page below is arranged the same way.
     */
    public static final String SEARCH_PAGE_ADD_QUEUE_BUTTON = "SearchTrackAddToQueueButton";
    public static final String SEARCH_PAGE_ADD_TO_QUEUE_BUTTON = "searchPageAddTrackToQueueButton";
    //OnTrack Click
    public static final String SEARCH_PAGE_TRACK_BUTTON = "searchPageTrackButton";
    /**
     * PLAYER_PAGE sits under the track-click heading, but its text "playerPageOpened" is a page
     * label. SEARCH_PAGE_TRACK_BUTTON is the click text for a track on the search page.
     */
    public static final String PLAYER_PAGE = "playerPageOpened";
    //Search View All Button
    public static final String SEARCH_PAGE_SONG_VEIW_ALL_BUTTON = "ViewAllSongsInSearchDetailButton";
    public static final String SEARCH_PAGE_SONG_VEIW_ALL_BUTTON_AMPLITUDE = "viewAllSongsInSearchDetailButton";
    public static final String SEARCH_PAGE_ALBUM_VEIW_ALL_BUTTON = "ViewAllAlbumsInSearchDetailButton";
    public static final String SEARCH_PAGE_ALBUM_VEIW_ALL_BUTTON_AMPLITUDE = "viewAllAlbumsInSearchDetailButton";
    public static final String SEARCH_PAGE_ARTIST_VEIW_ALL_BUTTON = "ViewAllArtistsInSearchDetailButton";
    public static final String SEARCH_PAGE_ARTIST_VEIW_ALL_BUTTON_AMPLITUDE = "viewAllArtistsInSearchDetailButton";
    /**
     * The view-all buttons are case pairs such as "ViewAllSongsInSearchDetailButton" and
     * "viewAllSongsInSearchDetailButton". For playlists the texts also differ in a second letter
     * ("PLaylists" against "Playlists"), so lowering the first character of one does not produce
     * the other.
     */
    public static final String SEARCH_PAGE_PLAYLIST_VEIW_ALL_BUTTON = "ViewAllPLaylistsInSearchDetailButton";
    public static final String SEARCH_PAGE_PLAYLIST_VEIW_ALL_BUTTON_AMPLITUDE = "viewAllPlaylistsInSearchDetailButton";
    //Search Detail Page
    public static final String SEARCH_PAGE_ALBUM_DETAIL_BUTTON = "albumDetailSearchOpened";
    /**
     * These three values are "...DetailSearchOpened" page texts, despite the _BUTTON suffix on
     * their field names. SONG_SEARCH_DETAIL_PAGE and SEARCH_DETAIL_PAGE are two more page texts of
     * the same kind.
     */
    public static final String SEARCH_PAGE_ARTIST_DETAIL_BUTTON = "artistDetailSearchOpened";
    public static final String SEARCH_PAGE_PLAYLIST_DETAIL_BUTTON = "playlistDetailSearchOpened";
    //Detail Search Song Button
    public static final String SEARCH_DETAIL_PAGE_SONG_BUTTON = "SongDetailSearchTrackButton";
    public static final String SEARCH_DETAIL_PAGE_SONG_BUTTON_AMPLITUDE = "songDetailSearchTrackButton";
    public static final String SEARCH_DETAIL_PAGE_ALBUM_BUTTON = "AlbumDetailSearchButton";
    public static final String SEARCH_DETAIL_PAGE_ALBUM_BUTTON_AMPLITUDE = "albumDetailSearchButton";
    public static final String SEARCH_DETAIL_PAGE_ARTIST_BUTTON = "ArtistDetailSearchButton";
    public static final String SEARCH_DETAIL_PAGE_ARTIST_BUTTON_AMPLITUDE = "artistDetailSearchButton";
    public static final String SEARCH_DETAIL_PAGE_PLAYLIST_BUTTON = "PlaylistDetailSearchButton";
    public static final String SEARCH_DETAIL_PAGE_PLAYLIST_BUTTON_AMPLITUDE = "playlistDetailSearchButton";
    //Search Detail AddQueue
    public static final String SEARCH_DETAIL_PAGE_ADD_QUEUE_BUTTON = "SongDetailSearchAddToQueueButton";
    /**
     * As on the search page, the two add-to-queue texts differ in wording and not just case.
     * SEARCH_DETAIL_PAGE_TRACK_DOWNLOAD_BUTTON has no PascalCase partner.
     */
    public static final String SEARCH_DETAIL_PAGE_ADD_TO_QUEUE_BUTTON = "searchDetailPageAddTrackToQueueButton";
    public static final String SEARCH_DETAIL_PAGE_TRACK_DOWNLOAD_BUTTON = "searchDetailPageTrackDownloadButton";

    public static final String SEARCH_DETAIL_PAGE = "detailSearchOpened";

    public static final String SONG_SEARCH_DETAIL_PAGE = "songDetailSearchOpened";
    public static final String SEARCH_DETAIL_TRACK_BUTTON = "searchDetailPageTrackButton";
    /**
     * This field has no PascalCase partner, and its text starts with "songDetailSearch", which the
     * field name does not suggest.
     */
    public static final String SEARCH_MORE_PAGE_FAVOURITE_OPTION_AMPLITUDE = "songDetailSearchTrackFavoriteInOptionsButton";

    //Favourite Page
    public static final String FAVOURITE_PAGE = "favoritesPageOpened";
    /**
     * Favorites texts follow "FavoritesPage" + subject + action, and options-dialog entries end in
     * "InOptionsButton", as in "FavoritesPageTrackAlbumInOptionsButton". Where an _AMPLITUDE
     * partner exists, it lowers only the first letter. The dialog, favorite, queue and share
     * option fields have no camelCase partner.
     */
    public static final String FAVORITE_PAGE_DIALOG_OPTION = "FavoritesPageTrackOptionsDialogButton";
    public static final String FAVORITE_PAGE_FAVOURITE_OPTION = "FavoritesPageTrackFavoriteInOptionsButton";
    public static final String FAVORITE_PAGE_ADD_QUEUE_BUTTON = "FavoritesPageAddAllToQueueButton";
    public static final String FAVORITE_PAGE_ADD_QUEUE_BUTTON_AMPLITUDE = "favoritesPageAddAllToQueueButton";
    public static final String FAVORITE_PAGE_HEADER_DOWNLOAD = "FavoritesPageHeaderDownloadButton";
    public static final String FAVORITE_PAGE_HEADER_DOWNLOAD_AMPLITUDE = "favoritesPageHeaderDownloadButton";
    public static final String FAVORITE_PAGE_QUEUE_OPTION = "FavoritesPageTrackAddToQueueInOptionsButton";
    /**
     * This is not the case partner of FAVORITE_PAGE_QUEUE_OPTION
     * ("FavoritesPageTrackAddToQueueInOptionsButton"). The word order differs and "InOptions" is
     * missing, so neither text can be derived from the other.
     */
    public static final String FAVORITE_PAGE_ADD_TO_QUEUE_OPTION = "favoritesPageAddTrackToQueueButton";
    public static final String FAVORITE_PAGE_TRACK_DOWNLOAD = "FavoritesPageTrackDownloadButton";
    public static final String FAVORITE_PAGE_TRACK_DOWNLOAD_AMPLITUDE = "favoritesPageTrackDownloadButton";
    public static final String FAVORITE_PAGE_OPTION_BUTTON = "FavoritesPageTrackAddToPlaylistInOptionsButton";
    public static final String FAVORITE_PAGE_OPTION_BUTTON_AMPLITUDE = "favoritesPageTrackAddToPlaylistInOptionsButton";
    public static final String FAVORITE_PAGE_PLAY_BUTTON = "FavoritesPagePlayButton";
    public static final String FAVORITE_PAGE_PLAY_BUTTON_AMPLITUDE = "favoritesPagePlayButton";
    public static final String FAVORITE_PAGE_TRACK_ARTIST_OPTION = "FavoritesPageTrackArtistInOptionsButton";
    public static final String FAVORITE_PAGE_TRACK_ARTIST_OPTION_AMPLITUDE = "favoritesPageTrackArtistInOptionsButton";
    public static final String FAVORITE_PAGE_TRACK_ALBUM_OPTION = "FavoritesPageTrackAlbumInOptionsButton";
    public static final String FAVORITE_PAGE_TRACK_ALBUM_OPTION_AMPLITUDE = "favoritesPageTrackAlbumInOptionsButton";
    public static final String FAVORITE_PAGE_SHARE_OPTION_BUTTON = "FavoritesPageTrackShareInOptionsButton";
    //Favourite Page OnClick
    public static final String FAVORITE_PAGE_TRACK_BUTTON = "FavoritesPageTrackButton";
    public static final String FAVORITE_PAGE_TRACK_BUTTON_AMPLITUDE = "favoritesPageTrackButton";


    /**
     * TRACK_OPTION_DIALOG is a single options-dialog text with no page name, while each page also
     * has its own "...TrackOptionsDialogButton" text. Opening the dialog from a page can therefore
     * be described by two different strings.
     */
    public static final String TRACK_OPTION_DIALOG = "trackOptionsDialogOpen";
    //Album Page
    public static final String ALBUM_PAGE = "albumPageOpened";
    public static final String ALBUM_PAGE_HEADER_DOWNLOAD = "AlbumPageHeaderDownloadButton";
    public static final String ALBUM_PAGE_HEADER_DOWNLOAD_AMPLITUDE = "albumPageHeaderDownloadButton";
    /**
     * These two differ in word order as well as case: "AlbumPageAllAddToQueueButton" against
     * "albumPageAddAllToQueueButton". The favorites and user playlist pairs use "AddAllToQueue" in
     * both forms.
     */
    public static final String ALBUM_PAGE_ADD_QUEUE_BUTTON = "AlbumPageAllAddToQueueButton";
    public static final String ALBUM_PAGE_ADD_ALL_QUEUE_BUTTON = "albumPageAddAllToQueueButton";
    public static final String ALBUM_PAGE_DIALOG_OPTION = "AlbumPageTrackOptionsDialogButton";
    public static final String ALBUM_PAGE_OPTION_BUTTON = "AlbumPageTrackAddToPlaylistInOptionsButton";
    public static final String ALBUM_PAGE_OPTION_BUTTON_AMPLITUDE = "albumPageTrackAddToPlaylistInOptionsButton";
    public static final String ALBUM_PAGE_ADD_TO_QUEUE_BUTTON = "albumPageAddTrackToQueueButton";
    public static final String ALBUM_PAGE_PLAY_BUTTON = "AlbumPagePlayButton";
    public static final String ALBUM_PAGE_PLAY_BUTTON_AMPLITUDE = "albumPagePlayButton";
    public static final String ALBUM_PAGE_TRACK_DOWNLOAD = "AlbumPageTrackDownloadButton";
    public static final String ALBUM_PAGE_TRACK_DOWNLOAD_AMPLITUDE = "albumPageTrackDownloadButton";
    public static final String ALBUM_PAGE_FAVOURITE_OPTION = "AlbumPageTrackFavoriteInOptionsButton";
    public static final String ALBUM_PAGE_FAVOURITE_OPTION_AMPLITUDE = "albumPageTrackFavoriteInOptionsButton";
    public static final String ALBUM_PAGE_QUEUE_OPTION = "AlbumPageTrackAddToQueueInOptionsButton";
    public static final String ALBUM_PAGE_SHARE_OPTION_BUTTON = "AlbumPageTrackShareInOptionsButton";
    /**
     * ALBUM_PAGE_SHARE_BUTTON is a page-level share text, separate from the per-track
     * ALBUM_PAGE_SHARE_OPTION_BUTTON. Neither has a camelCase partner.
     */
    public static final String ALBUM_PAGE_SHARE_BUTTON = "AlbumPageShareButton";
    //Album Page OnClick
    public static final String ALBUM_PAGE_ARTIST_BUTTON = "AlbumPageArtistButton";
    public static final String ALBUM_PAGE_ARTIST_BUTTON_AMPLITUDE = "albumPageArtistButton";
    public static final String ALBUM_PAGE_TRACK_BUTTON = "AlbumPageTrackButton";
    public static final String ALBUM_PAGE_TRACK_BUTTON_AMPLITUDE = "albumPageTrackButton";
    //Artist Page
    public static final String ARTIST_PAGE = "artistPageOpened";
    public static final String ARTIST_PAGE_ADD_TO_QUEUE_BUTTON = "artistPageAddTrackToQueueButton";
    public static final String ARTIST_PAGE_DIALOG_OPTION = "ArtistPageTrackOptionsDialogButton";
    /**
     * The camelCase partner of this field, ARTIST_PAGE_OPTION_BUTTON_AMPLITUDE, is declared
     * further down rather than next to it. The pair still differs only in the first letter.
     */
    public static final String ARTIST_PAGE_OPTION_BUTTON = "ArtistPageTrackAddToPlaylistInOptionsButton";
    /**
     * This field holds "ArtistPageAddAllToQueueButton", with no "Album" in it, while
     * ARTIST_PAGE_ALBUM_ADD_QUEUE_BUTTON below holds "ArtistPageAlbumAddAllToQueueButton". The
     * field names suggest the reverse, so pick by value.
     */
    public static final String ARTIST_PAGE_ALL_ALBUM_ADD_QUEUE_BUTTON = "ArtistPageAddAllToQueueButton";
    public static final String ARTIST_PAGE_SHARE_BUTTON = "ArtistPageShareButton";
    public static final String ARTIST_PAGE_ALBUM_PLAY_BUTTON = "ArtistPageAlbumPlayButton";
    public static final String ARTIST_PAGE_SHARE_OPTION_BUTTON = "ArtistPageTrackShareInOptionsButton";
    public static final String ARTIST_PAGE_QUEUE_OPTION = "ArtistPageTrackAddToQueueInOptionsButton";
    public static final String ARTIST_PAGE_TRACK_DOWNLOAD = "ArtistPageTrackDownloadButton";
    public static final String ARTIST_PAGE_TRACK_DOWNLOAD_AMPLITUDE = "artistPageTrackDownloadButton";
    public static final String ARTIST_PAGE_ALBUM_ADD_QUEUE_BUTTON = "ArtistPageAlbumAddAllToQueueButton";
    public static final String ARTIST_PAGE_ALBUM_DOWNLOAD_BUTTON = "ArtistPageAlbumDownloadButton";
    public static final String ARTIST_PAGE_FAVOURITE_OPTION = "ArtistPageTrackFavoriteInOptionsButton";
    public static final String ARTIST_PAGE_FAVOURITE_OPTION_AMPLITUDE = "artistPageTrackFavoriteInOptionsButton";
    public static final String ARTIST_PAGE_OPTION_BUTTON_AMPLITUDE = "artistPageTrackAddToPlaylistInOptionsButton";
    public static final String ARTIST_PAGE_PLAY_BUTTON = "ArtistPagePlayButton";
    //Artist Page OnClick
    public static final String ARTIST_PAGE_ALBUM_BUTTON = "ArtistPageAlbumButton";
    public static final String ARTIST_PAGE_ALBUM_BUTTON_AMPLITUDE = "artistPageAlbumButton";
    public static final String ARTIST_PAGE_TRACK_BUTTON = "ArtistPageTrackButton";
    public static final String ARTIST_PAGE_TRACK_BUTTON_AMPLITUDE = "artistPageTrackButton";
    //Artist Top Song Page
    public static final String ARTIST_TOP_SONG_DIALOG_OPTION = "ArtistTopSongsPageTrackOptionsDialogButton";
    /**
     * Top-songs texts use two prefixes. Per-track entries start with "ArtistTopSongsPage", while
     * the list-level play, download and add-all texts start with "ArtistPageTopSongs", so a text
     * match on one prefix misses the other.
     */
    public static final String ARTIST_TOP_SONG_OPTION_BUTTON = "ArtistTopSongsPageTrackAddToPlaylistInOptionsButton";
    public static final String ARTIST_TOP_SONG_TRACK_DOWNLOAD = "ArtistTopSongsPageTrackDownloadButton";
    public static final String ARTIST_TOP_SONG_SHARE_OPTION_BUTTON = "ArtistTopSongsPageTrackShareInOptionsButton";
    public static final String ARTIST_TOP_SONG_QUEUE_OPTION = "ArtistTopSongsPageTrackAddToQueueInOptionsButton";
    public static final String ARTIST_TOP_SONG_FAVOURITE_OPTION = "ArtistTopSongsPageTrackFavoriteInOptionsButton";
    public static final String ARTIST_TOP_SONG_PLAY_BUTTON = "ArtistPageTopSongsPlayButton";
    public static final String ARTIST_TOP_SONG_DOWNLOAD_BUTTON = "ArtistPageTopSongsDownloadButton";
    public static final String ARTIST_TOP_SONG_ADD_QUEUE_BUTTON = "ArtistPageTopSongsAddAllToQueueButton";
    //Artist Top song OnClick
    public static final String ARTIST_TOP_TRACK_BUTTON = "ArtistTopSongsPageTrackButton";
    //Playlist Page
    public static final String PLAYLIST_PAGE = "playlistsPageOpened";
    public static final String PLAYLIST_PAGE_DELETE_OPTION = "PlaylistsPagePlaylistDeleteInOptionsButton";
    public static final String PLAYLIST_PAGE_DIALOG_OPTION = "PlaylistsPagePlaylistOptionsDialogButton";
    public static final String PLAYLIST_OPTION_DIALOG = "playlistOptionsDialogOpen";
    /**
     * Curated playlist texts use "CuratedPlaylistPage" in PascalCase, but their camelCase partners
     * drop "Curated" and start with "playlistPage". That prefix is shared with non-curated fields
     * such as PLAYLIST_PAGE_TRACK_ARTIST_OPTION_AMPLITUDE.
     */
    public static final String CURATED_PLAYLIST_PAGE_OPTION_BUTTON_AMPLITUDE = "playlistPageTrackAddToPlaylistInOptionsButton";
    public static final String CURATED_PLAYLIST_PAGE_OPTION_BUTTON = "CuratedPlaylistPageTrackAddToPlaylistInOptionsButton";
    public static final String PLAYLIST_PAGE_TRACK_ARTIST_OPTION_AMPLITUDE = "playlistPageTrackArtistInOptionsButton";
    public static final String PLAYLIST_PAGE_QUEUE_OPTION = "PlaylistsPageAddToQueueInOptionsButton";
    public static final String PLAYLIST_PAGE_SHARE_OPTION_BUTTON = "PlaylistsPagePlaylistShareInOptionsButton";
    /**
     * This text is camelCase with no PascalCase partner, and its prefix is singular
     * "playlistPage". Most PascalCase texts around it start with plural "PlaylistsPage".
     */
    public static final String PLAYLIST_PAGE_TRACK_DOWNLOAD = "playlistPageTrackDownloadButton";
    public static final String PLAYLIST_PAGE_PLAY_BUTTON = "PlaylistsPagePlayButton";
    /**
     * Despite its _BUTTON name, this field holds the popup text "playlistDeletePopupOpened".
     * PLAYLIST_DELETE_YES_BUTTON is the popup's yes-button text, and PLAYLIST_DELETE
     * ("playlistDelete") near the top is another separate string.
     */
    public static final String PLAYLIST_PAGE_DELETE_BUTTON = "playlistDeletePopupOpened";
    public static final String PLAYLIST_DELETE_YES_BUTTON = "PlaylistDeletePopupYesButton";
    public static final String PLAYLIST_PAGE_CREATE_BUTTON = "PlaylistsPageCreatePlaylistButton";
    /**
     * This is not the case partner of PLAYLIST_PAGE_CREATE_BUTTON: its text adds a "user" prefix
     * ("userPlaylistsPageCreatePlaylistButton" against "PlaylistsPageCreatePlaylistButton").
     * PLAYLIST_CREATE_POPUP_AMPLITUDE and PLAYLIST_CREATE are further separate texts about
     * creation.
     */
    public static final String PLAYLIST_PAGE_CREATE_PLAYLIST_BUTTON_AMPLITUDE = "userPlaylistsPageCreatePlaylistButton";
    public static final String PLAYLIST_CREATE_POPUP_AMPLITUDE = "playlistCreatePopupOpen";
    public static final String PLAYLIST_PAGE_PLAYLIST_BUTTON_AMPLITUDE = "playlistsPagePlaylistButton";
    //Playlist Save Popup
    public static final String PLAYLIST_SAVE_POPUP_BUTTON = "SaveNewPlaylistButton";
    public static final String PLAYLIST_SAVE_POPUP_BUTTON_AMPLITUDE = "saveNewPlaylistButton";
    /**
     * This field is the case partner of PLAYLIST_PAGE_PLAYLIST_BUTTON_AMPLITUDE above, although it
     * is declared under the save-popup heading. The add-to-playlist popup pair after it follows
     * the first-letter rule.
     */
    public static final String PLAYLIST_PAGE_PLAYLIST_BUTTON = "PlaylistsPagePlaylistButton";
    public static final String PLAYLIST_ADD_TO_PLAYLIST_POPUP_BUTTON = "AddToPlaylistPopupPlaylistButton";
    public static final String PLAYLIST_ADD_TO_PLAYLIST_POPUP_BUTTON_AMPLITUDE = "addToPlaylistPopupPlaylistButton";
    //Playlist Detail
    public static final String PLAYLIST_DETAIL_PAGE_HEADER_DOWNLOAD = "playlistPageHeaderDownloadButton";
    public static final String PLAYLIST_DETAIL_PAGE_ADD_ALL_QUEUE_BUTTON = "playlistPageAddAllToQueueButton";
    public static final String PLAYLIST_DETAIL_PAGE_PLAY_BUTTON = "playlistPagePlayButton";
    public static final String PLAYLIST_DETAIL_PAGE_TRACK_BUTTON = "playlistPageTrackButton";
    public static final String PLAYLIST_DETAIL_PAGE_ADD_QUEUE_BUTTON = "playlistPageAddTrackToQueueButton";
    //User Playlist Detail
    public static final String USER_PLAYLIST_DETAIL_PAGE_ADD_QUEUE_BUTTON = "UserPlaylistPageAddAllToQueueButton";
    public static final String USER_PLAYLIST_DETAIL_PAGE_PLAY_BUTTON = "UserPlaylistPagePlayButton";
    public static final String USER_PLAYLIST_DETAIL_PAGE_SHARE_BUTTON = "UserPlaylistPageShareButton";
    public static final String USER_PLAYLIST_DETAIL_PAGE_HEADER_DOWNLOAD = "UserPlaylistPageHeaderDownloadButton";
    public static final String USER_PLAYLIST_DETAIL_PAGE_HEADER_DOWNLOAD_AMPLITUDE = "userPlaylistPageHeaderDownloadButton";
    public static final String USER_PLAYLIST_DETAIL_PAGE_ADD_QUEUE_BUTTON_AMPLITUDE = "userPlaylistPageAddAllToQueueButton";
    public static final String USER_PLAYLIST_DETAIL_PAGE_ADD_TO_QUEUE_BUTTON = "userPlaylistPageAddTrackToQueueButton";
    public static final String USER_PLAYLIST_DETAIL_PAGE_TRACK_BUTTON = "UserPlaylistPageTrackButton";
    public static final String USER_PLAYLIST_DETAIL_PAGE_TRACK_BUTTON_AMPLITUDE = "userPlaylistPageTrackButton";
    public static final String USER_PLAYLIST_DETAIL_PAGE_OPTION_BUTTON = "UserPlaylistPageTrackAddToPlaylistInOptionsButton";
    public static final String USER_PLAYLIST_DETAIL_PAGE_OPTION_BUTTON_AMPLITUDE = "userPlaylistPageTrackAddToPlaylistInOptionsButton";
    public static final String USER_PLAYLIST_DETAIL_PAGE_SHARE_OPTION_BUTTON = "UserPlaylistPageTrackShareInOptionsButton";
    public static final String USER_PLAYLIST_DETAIL_PAGE_PLAY_BUTTON_AMPLITUDE = "userPlaylistPagePlayButton";
    /**
     * USER_PLAYLIST_DETAIL_PAGE_REMOVE_TRACK ("removeTrackFromPlaylist") names the removal itself,
     * and the _BUTTON field after it names the options entry. That button text is identical to
     * USER_PLAYLIST_PAGE_DELETE further down, so both fields yield the same string.
     */
    public static final String USER_PLAYLIST_DETAIL_PAGE_REMOVE_TRACK = "removeTrackFromPlaylist";
    public static final String USER_PLAYLIST_DETAIL_PAGE_REMOVE_TRACK_BUTTON = "UserPlaylistPageTrackDeleteInOptionsButton";





    public static final String PLAYLIST_SAVE_PAGE = "playlistSavePopupOpen";
    /**
     * INVITE_PAGE and FEEDBACK_PAGE hold "...Invoked" texts rather than the "...Opened" form of
     * most page labels, and SHARE_PAGE holds a popup text. A search for "PageOpened" will not find
     * them.
     */
    public static final String INVITE_PAGE = "inviteInvoked";
    public static final String SHARE_PAGE = "sharePopupOpened";
    public static final String FEEDBACK_PAGE = "feedbackInvoked";
    //Download Dialog
    public static final String DOWNLOAD_POPUP_PAGE = "listDownloadPopupOpened";
    public static final String DOWNLOAD_START_POPUP_BUTTON = "DownloadPopupStartDownloadButton";
    public static final String DOWNLOAD_CANCEL_POPUP_BUTTON = "DownloadPopupCancelDownloadButton";
    public static final String DOWNLOAD_REMOVE_POPUP_BUTTON = "DownloadPopupRemoveButton";
    public static final String LIST_DOWNLOAD_START = "listDownloadStart";
    //GenresPlayList
    public static final String GENRE_PAGE = "genresPageOpened";
    /**
     * Genres, regional, top chart and moods each have one page-opened text and one PascalCase
     * "...PlaylistButton" text. Each also has a "CuratedPlaylistsHeader...Button" text further
     * down.
     */
    public static final String GENRE_PLAY_BUTTON = "GenresPlaylistButton";
    //RegionalPlaylist
    public static final String REGIONAL_PAGE = "regionalPageOpened";
    public static final String REGIONAL_PLAY_BUTTON = "RegionalPlaylistButton";
    //TopChartPlaylist
    public static final String TOP_PAGE = "topPageOpened";
    public static final String TOP_CHART_PLAY_BUTTON = "TopChartPlaylistButton";
    //MoodsPlaylist
    public static final String MOODS_PAGE = "moodsPageOpened";
    public static final String MOODS_PLAY_BUTTON = "MoodsPlaylistButton";
    //UserPlayList Page
    public static final String USER_PLAYLIST_PAGE = "userPlaylistPageOpened";
    public static final String USER_PLAYLIST_PAGE_DIALOG_OPTION = "UserPlaylistPageTrackOptionsDialogButton";
    /**
     * USER_PLAYLIST_PAGE_DELETE has the same text as USER_PLAYLIST_DETAIL_PAGE_REMOVE_TRACK_BUTTON
     * above. Both blocks use the "UserPlaylistPage" prefix, so their texts come from one shared
     * set of strings.
     */
    public static final String USER_PLAYLIST_PAGE_DELETE = "UserPlaylistPageTrackDeleteInOptionsButton";
    public static final String USER_PLAYLIST_PAGE_FAVORITE_OPTION = "UserPlaylistPageTrackFavoriteInOptionsButton";
    public static final String USER_PLAYLIST_PAGE_FAVORITE_OPTION_AMPLITUDE = "userPlaylistPageTrackFavoriteInOptionsButton";
    public static final String USER_PLAYLIST_PAGE_QUEUE_OPTION = "UserPlaylistPageTrackAddToQueueInOptionsButton";
    public static final String USER_PLAYLIST_PAGE_TRACK_ALBUM_OPTION = "UserPlaylistPageTrackAlbumInOptionsButton";
    public static final String USER_PLAYLIST_PAGE_TRACK_ALBUM_OPTION_AMPLITUDE = "userPlaylistPageTrackAlbumInOptionsButton";
    public static final String USER_PLAYLIST_PAGE_TRACK_ARTIST_OPTION = "UserPlaylistPageTrackArtistInOptionsButton";
    public static final String USER_PLAYLIST_PAGE_TRACK_ARTIST_OPTION_AMPLITUDE = "userPlaylistPageTrackArtistInOptionsButton";
    public static final String USER_PLAYLIST_PAGE_TRACK_DOWNLOAD = "UserPlaylistPageTrackDownloadButton";
    public static final String USER_PLAYLIST_PAGE_TRACK_DOWNLOAD_AMPLITUDE = "userPlaylistPageTrackDownloadButton";
    //Saved song Page
    public static final String SAVED_SONG_PAGE = "savedTracksPageOpened";
    /**
     * Most saved-track texts start with "SavedTracksPage", but SAVE_SONG_PAGE_TRACK_BUTTON uses
     * "SavedSongPage" and the yes-button texts use "SavedSongs", giving three prefixes in one
     * block. Besides the page text, camelCase partners exist only for the add-to-playlist,
     * favorite, artist and album options.
     */
    public static final String SAVE_SONG_OPTION_BUTTON = "SavedTracksPageTrackAddToPlaylistInOptionsButton";
    public static final String SAVE_SONG_OPTION_BUTTON_AMPLITUDE = "savedTracksPageTrackAddToPlaylistInOptionsButton";
    public static final String SAVE_SONG_PAGE_TRACK_DOWNLOAD = "SavedTracksPageTrackDownloadButton";
    public static final String SAVE_SONG_FAVOURITE_OPTION = "SavedTracksPageTrackFavoriteInOptionsButton";
    public static final String SAVE_SONG_FAVOURITE_OPTION_AMPLITUDE = "savedTracksPageTrackFavoriteInOptionsButton";
    public static final String SAVE_SONG_SHARE_OPTION_BUTTON = "SavedTracksPageTrackShareInOptionsButton";
    public static final String SAVE_SONG_PAGE_DIALOG_OPTION = "SavedTracksPageTrackOptionsDialogButton";
    public static final String SAVE_SONG_PAGE_QUEUE_OPTION = "SavedTracksPageTrackAddToQueueInOptionsButton";
    public static final String SAVE_SONG_PAGE_ADD_QUEUE_BUTTON = "SavedTracksPageAddAllToQueueButton";
    public static final String SAVE_SONG_PAGE_PLAY_BUTTON = "SavedTracksPagePlayButton";
    //Cancel Button
    public static final String SAVE_SONG_PAGE_CANCEL_ALL = "cancelAllSongsPopupOpened";
    /**
     * Cancel-all and delete-all each have three texts: the page button
     * ("SavedTracksPage...AllButton"), the popup ("...AllSongsPopupOpened") and its yes button
     * ("SavedSongs...AllPopupYesButton"). Neither has a no-button text.
     */
    public static final String SAVE_SONG_PAGE_CANCEL_ALL_BUTTON = "SavedTracksPageCancelAllButton";
    public static final String SAVE_SONG_CANCEL_YES_BUTTON = "SavedSongsCancelAllPopupYesButton";
    //Delete Button
    public static final String SAVE_SONG_PAGE_DELETE_ALL = "deleteAllSongsPopupOpened";
    public static final String SAVE_SONG_PAGE_DELETE_ALL_BUTTON = "SavedTracksPageDeleteAllButton";
    public static final String SAVE_SONG_DELETE_YES_BUTTON = "SavedSongsDeleteAllPopupYesButton";
    //Saved Song OnClick
    public static final String SAVE_SONG_PAGE_TRACK_BUTTON = "SavedSongPageTrackButton";
    //Saved Song Artist And Album
    public static final String SAVE_SONG_PAGE_TRACK_ARTIST_OPTION = "SavedTracksPageTrackArtistInOptionsButton";
    public static final String SAVE_SONG_PAGE_TRACK_ARTIST_OPTION_AMPLITUDE = "savedTracksPageTrackArtistInOptionsButton";
    public static final String SAVE_SONG_PAGE_TRACK_ALBUM_OPTION = "SavedTracksPageTrackAlbumInOptionsButton";
    public static final String SAVE_SONG_PAGE_TRACK_ALBUM_OPTION_AMPLITUDE = "savedTracksPageTrackAlbumInOptionsButton";
    //Curated playlist page
    public static final String CURATED_PLAYLIST_PAGE = "curatedPlaylistPageOpened";
    public static final String CURATED_PLAYLIST_PAGE_SHARE_OPTION_BUTTON = "CuratedPlaylistPageTrackShareInOptionsButton";
    public static final String CURATED_PAGE_QUEUE_OPTION = "CuratedPlaylistPageTrackAddToQueueInOptionsButton";
    public static final String CURATED_PLAYLIST_PAGE_DIALOG_OPTION = "CuratedPlaylistPageTrackOptionsDialogButton";
    public static final String CURATED_PAGE_FAVOURITE_OPTION = "CuratedPlaylistPageTrackFavoriteInOptionsButton";
    public static final String CURATED_PAGE_FAVOURITE_OPTION_AMPLITUDE = "playlistPageTrackFavoriteInOptionsButton";
    public static final String CURATED_PAGE_TRACK_DOWNLOAD = "CuratedPlaylistPageTrackDownloadButton";

    public static final String CURATED_PLAYLIST_PAGE_HEADER_DOWNLOAD = "CuratedPlaylistPageHeaderDownloadButton";
    public static final String CURATED_PLAYLIST_PAGE_TRACK_ALBUM_OPTION = "CuratedPlaylistPageTrackAlbumInOptionsButton";
    public static final String CURATED_PLAYLIST_PAGE_TRACK_ALBUM_OPTION_AMPLITUDE = "playlistPageTrackAlbumInOptionsButton";
    /**
     * This field has no camelCase partner next to it. PLAYLIST_PAGE_TRACK_ARTIST_OPTION_AMPLITUDE
     * ("playlistPageTrackArtistInOptionsButton") in the playlist block has the same words once
     * "Curated" is dropped.
     */
    public static final String CURATED_PLAYLIST_PAGE_TRACK_ARTIST_OPTION = "CuratedPlaylistPageTrackArtistInOptionsButton";
    /**
     * CURATED_PLAYLIST_PAGE ("curatedPlaylistPageOpened") and this field ("playlistPageOpened")
     * are both camelCase and differ in words, not in case; the _AMPLITUDE text does not contain
     * "curated".
     */
    public static final String CURATED_PLAYLIST_PAGE_AMPLITUDE = "playlistPageOpened";
    public static final String CURATED_PLAYLIST_PAGE_SHARE_BUTTON = "CuratedPlaylistPageShareButton";
    public static final String CURATED_PLAYLIST_PAGE_TRACK_BUTTON = "CuratedPlaylistPageTrackButton";
    public static final String CURATED_PLAYLIST_PAGE_PLAY_BUTTON = "CuratedPlaylistPagePlayButton";
    public static final String CURATED_PLAYLIST_PAGE_ADD_QUEUE_BUTTON = "CuratedPlaylistPageAddAllToQueueButton";
    //Curated playlist page
    public static final String LIST_DOWNLOAD_CANCEL = "listDownloadCancel";
    public static final String LIST_DOWNLOAD_REMOVE = "listDownloadRemoved";
    public static final String CURATED_PLAYLIST_GENRE_BUTTON = "CuratedPlaylistsHeaderGenresButton";
    public static final String CURATED_PLAYLIST_REGIONAL_BUTTON = "CuratedPlaylistsHeaderRegionalButton";
    public static final String CURATED_PLAYLIST_MOODS_BUTTON = "CuratedPlaylistsHeaderMoodsButton";
    public static final String CURATED_PLAYLIST_TOP_CHART_BUTTON = "CuratedPlaylistsHeaderTopChartButton";
    //Literature page
    public static final String LITERATURE_PAGE = "literaturePageOpened";
    //Literature subpages
    public static final String POETRY_PAGE = "audiobooksAndPoetryPageOpened";
    public static final String PODCAST_PAGE = "podcastsPageOpened";
    //Literature header buttons
    public static final String PODCAST_PAGE_POETRY_BUTTON = "LiteratureHeaderaudiobooksAndPoetryButton";
    /**
     * The PODCAST_PAGE_ fields cover all three literature tabs, not only podcasts. The header
     * texts run "LiteratureHeader" straight into a lowercase tab word, as in
     * "LiteratureHeaderpodcastsButton", and PODCAST_PAGE_NEW_ARRIVAL_PLAY_BUTTON is a
     * "...TrackButton" text where the other two are playlist texts.
     */
    public static final String PODCAST_PAGE_PODCAST_BUTTON = "LiteratureHeaderpodcastsButton";
    public static final String PODCAST_PAGE_NEW_ARRIVAL_BUTTON = "LiteratureHeadernewArrivalsButton";
    public static final String PODCAST_PAGE_POETRY_PLAY_BUTTON = "audiobooksAndPoetryLiteraturePlaylistButton";
    public static final String PODCAST_PAGE_LITERATURE_PLAY_BUTTON = "podcastsLiteraturePlaylistButton";
    public static final String PODCAST_PAGE_NEW_ARRIVAL_PLAY_BUTTON = "newArrivalLiteratureTrackButton";
    //NewArrival Page
    public static final String NEW_ARRIVAL_PAGE = "newArrivalsPageOpened";
    //Settings Page
    public static final String SIDE_MENU_SETTING_PAGE = "settingsPageOpened";
    //BrowsePage
    public static final String SIDE_MENU_BROWSE_PAGE = "browsePageOpened";
    //Downloads Page
    public static final String DOWNLOAD_CANCEL_POPUP_PAGE = "trackDownloadCancelPopupOpened";
    /**
     * Single-track download cancel and remove each have a popup text and a PascalCase yes-button
     * text. The camelCase action texts for the same steps are TRACK_CANCEL and TRACK_REMOVED near
     * the top.
     */
    public static final String DOWNLOAD_REMOVE_POPUP_PAGE = "trackRemovePopupOpened";
    public static final String TRACK_DOWNLOAD_CANCEL_YES_BUTTON = "TrackDownloadCancelYesButton";
    public static final String TRACK_DOWNLOAD_REMOVE_YES_BUTTON = "TrackDownloadRemoveYesButton";
    //Queue Page
    public static final String QUEUE_TRACK_BUTTON = "SideQueueTrackButton";
    /**
     * QUEUE_UP_NEXT_SONG_BUTTON ("upNextQueueTrackButton") is camelCase and QUEUE_TRACK_BUTTON is
     * PascalCase, and their wording differs as well. QUEUE_TRACK_REMOVE_PAGE and
     * QUEUE_REARRANGE_PAGE hold action texts despite the _PAGE suffix.
     */
    public static final String QUEUE_UP_NEXT_SONG_BUTTON = "upNextQueueTrackButton";
    public static final String QUEUE_TRACK_REMOVE_PAGE = "removeTrackFromQueue";
    public static final String QUEUE_REARRANGE_PAGE = "queueListReArranged";
    //Queue Player Page
    public static final String PLAYER_PAGE_SHUFFLE_BUTTON = "PlayerShuffleButton";
    /**
     * Shuffle has a button text plus one string per state. Repeat, below, has a button plus three
     * state strings (off, once, all), so a consumer reading the repeat state must match three
     * values.
     */
    public static final String PLAYER_PAGE_SHUFFLE_OFF = "shuffleOff";
    public static final String PLAYER_PAGE_SHUFFLE_ON = "shuffleOn";
    public static final String PLAYER_PAGE_PREVIOUS_BUTTON = "PlayerPreviousButton";
    /**
     * Previous and next each come as a PascalCase button text plus a camelCase action text
     * ("playPreviousTrack", "playNextTrack"). The matching action text for play-pause is
     * PLAY_PAUSE_TRACK at the top of the class.
     */
    public static final String PLAYER_PAGE_PREVIOUS = "playPreviousTrack";
    public static final String PLAYER_PAGE_PLAY_PAUSE = "PlayerPlayPauseButton";
    public static final String PLAYER_PAGE_NEXT_BUTTON = "PlayerNextButton";
    public static final String PLAYER_PAGE_NEXT = "playNextTrack";
    public static final String PLAYER_PAGE_REPEAT_BUTTON = "PlayerRepeatButton";
    public static final String PLAYER_PAGE_REPEAT_OFF = "repeatOff";
    public static final String PLAYER_PAGE_REPEAT_ONCE = "repeatOnce";
    public static final String PLAYER_PAGE_REPEAT_ALL = "repeatAll";
    public static final String PLAYER_PAGE_DIALOG_OPTION = "PlayerTrackOptionsDialogButton";
    public static final String PLAYER_PAGE_OPTION_BUTTON = "PlayerTrackAddToPlaylistInOptionsButton";
    public static final String PLAYER_PAGE_OPTION_BUTTON_AMPLITUDE = "playerTrackAddToPlaylistInOptionsButton";
    public static final String PLAYER_PAGE_TRACK_ARTIST_OPTION = "PlayerTrackArtistInOptionsButton";
    public static final String PLAYER_PAGE_TRACK_ARTIST_OPTION_AMPLITUDE = "playerTrackArtistInOptionsButton";
    public static final String PLAYER_PAGE_TRACK_ALBUM_OPTION = "PlayerTrackAlbumInOptionsButton";
    public static final String PLAYER_PAGE_TRACK_ALBUM_OPTION_AMPLITUDE = "playerTrackAlbumInOptionsButton";
    /**
     * These two are not a case pair: "PlayerTrackDownloadButton" against
     * "playerPageTrackDownloadButton". The camelCase text adds "Page", so neither can be derived
     * from the other.
     */
    public static final String PLAYER_PAGE_TRACK_DOWNLOAD = "PlayerTrackDownloadButton";
    public static final String PLAYER_PAGE_TRACK_DOWNLOAD_BUTTON = "playerPageTrackDownloadButton";
    public static final String PLAYER_PAGE_FAVOURITE_OPTION = "PlayerTrackFavoriteInOptionsButton";
    public static final String PLAYER_PAGE_FAVOURITE_OPTION_AMPLITUDE = "playerTrackFavoriteInOptionsButton";
    /**
     * "PlayerTrackShareButton" and "PlayerTrackShareInOptionsButton" are separate strings; the
     * second uses the "InOptionsButton" form that options-dialog entries have throughout the
     * class.
     */
    public static final String PLAYER_PAGE_SHARE_BUTTON = "PlayerTrackShareButton";
    public static final String PLAYER_PAGE_SHARE_OPTION_BUTTON = "PlayerTrackShareInOptionsButton";
    /**
     * The player's two ad texts differ in form. PLAYER_PAGE_AUDIO_AD_POPUP is PascalCase
     * ("AudioAdPopupPlayerPage"), while PLAYER_PAGE_AD_GO_NOW_BUTTON is camelCase
     * ("adInPlayerEngageButton") and shares little wording with its field name.
     */
    public static final String PLAYER_PAGE_AUDIO_AD_POPUP = "AudioAdPopupPlayerPage";
    public static final String PLAYER_PAGE_AD_GO_NOW_BUTTON = "adInPlayerEngageButton";
    //MiniPlayer
    public static final String MINI_PLAYER_BUTTON = "MiniPlayerButton";
    /**
     * The PascalCase mini player texts all start with "MiniPlayer". Only MINI_PLAYER_BUTTON has a
     * camelCase _AMPLITUDE partner, and it is declared at the end of the block.
     */
    public static final String MINI_PLAYER_PAGE_TRACK_ARTIST_OPTION = "MiniPlayerTrackArtistInOptionsButton";
    public static final String MINI_PLAYER_PAGE_TRACK_ALBUM_OPTION = "MiniPlayerTrackAlbumInOptionsButton";
    public static final String MINI_PAGE_FAVOURITE_OPTION = "MiniPlayerTrackFavoriteInOptionsButton";
    public static final String MINI_PLAYER_OPTION_BUTTON = "MiniPlayerTrackAddToPlaylistInOptionsButton";
    public static final String MINI_PLAYER_SHARE_OPTION_BUTTON = "MiniPlayerTrackShareInOptionsButton";
    public static final String MINI_PLAYER_PLAY_PAUSE = "MiniPlayerPlayPauseButton";
    public static final String MINI_PLAYER_BUTTON_AMPLITUDE = "miniPlayerButton";
    //MiniNotification
    public static final String NOTIFICATION_STATUS_BAR_AMPLITUDE = "notificationStatusBar";
    /**
     * Both notification texts are camelCase, so this group has no PascalCase strings. The favorite
     * text names only the control and carries no state.
     */
    public static final String NOTIFICATION_STATUS_BAR_FAVOURITE = "notificationStatusBarFavoriteButton";
    //Premium Subscription Popups
    public static final String PREMIUM_PURCHASE = "purchaseSuccessful";
    /**
     * The purchase flow is spread over texts with no common prefix: PREMIUM_PURCHASE_BUTTON,
     * PREMIUM_INITIATE_PURCHASE, PREMIUM_RECEIPT, PREMIUM_PURCHASE ("purchaseSuccessful") and the
     * process started/completed pair. In this group, PascalCase appears only in
     * PREMIUM_REQUIRED_YES_BUTTON, PREMIUM_PAGE_USER_SUBSCRIBE and PREMIUM_PAGE_SUBSCRIBE_BUTTON.
     */
    public static final String PREMIUM_PURCHASE_BUTTON = "purchasePremiumButton";
    public static final String PREMIUM_INITIATE_PURCHASE = "initiatePremiumPurchase";
    public static final String PREMIUM_RECEIPT = "storeReceiptReceived";
    public static final String PREMIUM_PAGE = "premiumPageOpened";
    public static final String PREMIUM_REQUIRED_YES_BUTTON = "PremiumRequiredDialogYesButton";
    public static final String PREMIUM_CONTENT_POPUP_OPENED = "premiumContentPopupOpened";
    /**
     * The content and feature popups each have yes and no texts, but only the content popup has an
     * opened text in this group. PREMIUM_REQUIRED_YES_BUTTON has no no-button counterpart.
     */
    public static final String PREMIUM_CONTENT_POPUP_YES_BUTTON = "premiumContentPopupYesButton";
    public static final String PREMIUM_CONTENT_POPUP_NO_BUTTON = "premiumContentPopupNoButton";
    public static final String PREMIUM_FEATURE_POPUP_YES_BUTTON = "premiumFeaturePopupYesButton";
    public static final String PREMIUM_FEATURE_POPUP_NO_BUTTON = "premiumFeaturePopupNoButton";
    /**
     * Despite the PREMIUM_ names, these two texts contain no premium wording
     * ("loginRequestPopupOpened", "loginSignupPageOpened"). The strings alone do not show that
     * premium was involved.
     */
    public static final String PREMIUM_LOGIN_REQUEST_POPUP_OPENED = "loginRequestPopupOpened";
    public static final String PREMIUM_LOGIN__SIGNUP_POPUP_OPENED = "loginSignupPageOpened";
    public static final String PREMIUM_PAGE_PROCESS_STARTED = "premiumSubscriptionProcessStarted";
    public static final String PREMIUM_PAGE_PROCESS_COMPLETE = "premiumSubscriptionProcessCompleted";
    public static final String PREMIUM_PAGE_USER_SUBSCRIBE = "PremiumUserSubscribed";
    /**
     * SIDE_MENU_PREMIUM_PAGE ("purchasePremiumPageOpened") and PREMIUM_PAGE ("premiumPageOpened")
     * are different page texts. SUBSCRIBE_TO_PREMIUM_POPUP_OPENED and SUBSCRIPTION_POPUP_OPEN are
     * likewise two distinct strings.
     */
    public static final String SIDE_MENU_PREMIUM_PAGE = "purchasePremiumPageOpened";
    public static final String SUBSCRIBE_TO_PREMIUM_POPUP_OPENED = "subscribeToPremiumPopupOpened";
    public static final String PREMIUM_PAGE_SUBSCRIBE_BUTTON = "PremiumSubscribeButtonClicked";
    public static final String SUBSCRIPTION_POPUP_OPEN = "subscriptionSuccessPromptOpened";
    //Audio Ad
    public static final String AUDIO_AD_PLAY = "playAd";
    /**
     * AUDIO_AD_PLAY ("playAd") is camelCase, while AUDIO_AD_START and AUDIO_AD_COMPLETE are
     * PascalCase "AudioAd..." texts, so the three ad texts do not share one casing.
     */
    public static final String AUDIO_AD_START = "AudioAdStarted";
    public static final String AUDIO_AD_COMPLETE = "AudioAdCompleted";
    /**
     * Three popup texts are close but distinct: "adPopupClosed", "AudioAdPopupClosed" and
     * "AudioAdPopupOpened". Despite their _BUTTON names, the last two hold popup state texts
     * rather than button texts.
     */
    public static final String AUDIO_AD__POPUP_CLOSED = "adPopupClosed";
    public static final String AUDIO_AD_POPUP_CLOSE_BUTTON = "AudioAdPopupClosed";
    public static final String AUDIO_AD_POPUP_OPEN_BUTTON = "AudioAdPopupOpened";
    /**
     * The ad action buttons come as first-letter case pairs for both the player and the popup, for
     * example "AudioAdPopupActionButton" and "audioAdPopupActionButton".
     */
    public static final String AUDIO_AD_PLAYER_ACTION_BUTTON = "AudioAdPlayerActionButton";
    public static final String AUDIO_AD_PLAYER_ACTION_BUTTON_AMPLITUDE = "audioAdPlayerActionButton";
    public static final String AUDIO_AD_POPUP_ACTION_BUTTON = "AudioAdPopupActionButton";
    public static final String AUDIO_AD_POPUP_ACTION_BUTTON_AMPLITUDE = "audioAdPopupActionButton";
    //Track_Start_Playback
    public static final String TRACK_START_PLAY_BACK = "startTrackPlayback";
    //Push Notification
    public static final String PUSH_NOTIFICATION = "pushNotification";
    //OnGesture
    public static final String DRAG = "buttonDrag";
    /**
     * DRAG ("buttonDrag") and SWIPE ("swipe") carry no screen or control name, so the text alone
     * does not say where the gesture happened.
     */
    public static final String SWIPE = "swipe";
}
