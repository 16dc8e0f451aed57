package com.solrimex.iama;

public final class R {
    public static final class array {
        public static final int SwipeRefreshLayoutColorScheme=0x7f060000;
        public static final int apache_license_files=0x7f060001;
        public static final int drawables_for_detail_view=0x7f060002;
        public static final int flair_categories=0x7f060003;
        public static final int flair_categories_nsfw=0x7f060004;
        public static final int flair_categories_unused=0x7f060005;
        public static final int nsfw_words_drugs=0x7f060006;
        public static final int nsfw_words_porn=0x7f060007;
        public static final int timed_hosts=0x7f060008;
        public static final int tips_for_detail_view=0x7f060009;
    }
    public static final class attr {
        /** size of a banner ad
         */
        public static final int adSize=0x7f010001;
        /** a comma-separated list of the supported AdSize objects
         */
        public static final int adSizes=0x7f010002;
        /** the AdMob ad unit ID
         */
        public static final int adUnitId=0x7f010003;
        /** path of a custom font for text views
         */
        public static final int fontPath=0x7f010000;
        public static final int appTheme=0x7f01001C;
        public static final int environment=0x7f01001D;
        public static final int fragmentStyle=0x7f01001E;
        public static final int fragmentMode=0x7f01001F;
        public static final int buyButtonAppearance=0x7f010023;
        public static final int buyButtonText=0x7f010022;
        public static final int buyButtonHeight=0x7f010020;
        public static final int buyButtonWidth=0x7f010021;
        public static final int maskedWalletDetailsBackground=0x7f010026;
        public static final int maskedWalletDetailsHeaderTextAppearance=0x7f010025;
        public static final int maskedWalletDetailsTextAppearance=0x7f010024;
        public static final int maskedWalletDetailsButtonBackground=0x7f010028;
        public static final int maskedWalletDetailsButtonTextAppearance=0x7f010027;
        public static final int maskedWalletDetailsLogoTextColor=0x7f010029;
        public static final int maskedWalletDetailsLogoImageType=0x7f01002A;
        /** the type of map to show in this view
         */
        public static final int mapType=0x7f010009;
        /** an overlay drawable to apply to the view
         */
        public static final int maskDrawable=0x7f010004;
        /** an overlay border drawable to apply to the view
         */
        public static final int borderDrawable=0x7f010005;
        /** whether to change the brightness of the image when the view is pressed
         */
        public static final int desaturateOnPress=0x7f010006;
        /** camera zoom level when this view is started
         */
        public static final int cameraZoom=0x7f01000E;
        /** camera tilt when this view is started
         */
        public static final int cameraTilt=0x7f01000D;
        /** the latitude coordinate that the map should point to when this view
            is started
         */
        public static final int cameraTargetLat=0x7f01000B;
        /** the longitude coordinate that the map should point to when this view
            is started
         */
        public static final int cameraTargetLng=0x7f01000C;
        /** whether to place the map view on top of the window
         */
        public static final int zOrderOnTop=0x7f010016;
        /** whether to preserve the map bitmap when the view is off-screen
         */
        public static final int useViewLifecycle=0x7f010015;
        /** whether to show zoom gestures on this view
         */
        public static final int uiZoomGestures=0x7f010014;
        /** whether to show zoom control buttons on this view
         */
        public static final int uiZoomControls=0x7f010013;
        /** whether to show tilt gestures on this view
         */
        public static final int uiTiltGestures=0x7f010012;
        /** whether to show scroll gestures on this view
         */
        public static final int uiScrollGestures=0x7f010011;
        /** whether to show rotate gestures on this view
         */
        public static final int uiRotateGestures=0x7f010010;
        /** whether to show the compass in this map view
         */
        public static final int uiCompass=0x7f01000F;
        /** direction (in degrees) of the camera's bearing effect
         */
        public static final int cameraBearing=0x7f01000A;
        public static final int infoTitle=0x7f010017;
        public static final int infoBody=0x7f010018;
        public static final int downvoteDrawable=0x7f01001A;
        public static final int upvoteDrawable=0x7f010019;
        public static final int scoreColor=0x7f01001B;
        /** heading text of the popup
         */
        public static final int popupTitle=0x7f010007;
        /** popup text of the button
         */
        public static final int popupBody=0x7f010008;
    }
    public static final class raw {
        public static final int categories=0x7f050000;
    }
    public static final class styleable {
        /** Encapsulates attributes for banner ads. 
         */
        public static final int[] AdsAttrs = { 0x7f010001, 0x7f010002, 0x7f010003 };
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#adSize}
          attribute's value can be found in the {@link #AdsAttrs} array.
          @attr ref com.solrimex.iama.R.attr#adSize
         */
        public static final int AdsAttrs_adSize = 0;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#adSizes}
          attribute's value can be found in the {@link #AdsAttrs} array.
          @attr ref com.solrimex.iama.R.attr#adSizes
         */
        public static final int AdsAttrs_adSizes = 1;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#adUnitId}
          attribute's value can be found in the {@link #AdsAttrs} array.
          @attr ref com.solrimex.iama.R.attr#adUnitId
         */
        public static final int AdsAttrs_adUnitId = 2;
        /** Attributes for the BezelImageView class. 
         */
        public static final int[] BezelImageView = { 0x7f010004, 0x7f010005, 0x7f010006 };
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#maskDrawable}
          attribute's value can be found in the {@link #BezelImageView} array.
          @attr ref com.solrimex.iama.R.attr#maskDrawable
         */
        public static final int BezelImageView_maskDrawable = 0;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#borderDrawable}
          attribute's value can be found in the {@link #BezelImageView} array.
          @attr ref com.solrimex.iama.R.attr#borderDrawable
         */
        public static final int BezelImageView_borderDrawable = 1;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#desaturateOnPress}
          attribute's value can be found in the {@link #BezelImageView} array.
          @attr ref com.solrimex.iama.R.attr#desaturateOnPress
         */
        public static final int BezelImageView_desaturateOnPress = 2;
        /** Attributes for styling InfoButton. 
         */
        public static final int[] InfoButton = { 0x7f010007, 0x7f010008 };
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#popupTitle}
          attribute's value can be found in the {@link #InfoButton} array.
          @attr ref com.solrimex.iama.R.attr#popupTitle
         */
        public static final int InfoButton_popupTitle = 0;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#popupBody}
          attribute's value can be found in the {@link #InfoButton} array.
          @attr ref com.solrimex.iama.R.attr#popupBody
         */
        public static final int InfoButton_popupBody = 1;
        /** Attributes for an GoogleMap.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #MapAttrs_cameraBearing com.solrimex.iama:cameraBearing}</code></td><td>direction (in degrees) of the camera's bearing effect</td></tr>
         <tr><td><code>{@link #MapAttrs_cameraTargetLat com.solrimex.iama:cameraTargetLat}</code></td><td>the latitude coordinate that the map should point to when this view
            is started</td></tr>
         <tr><td><code>{@link #MapAttrs_cameraTargetLng com.solrimex.iama:cameraTargetLng}</code></td><td>the longitude coordinate that the map should point to when this view
            is started</td></tr>
         <tr><td><code>{@link #MapAttrs_cameraTilt com.solrimex.iama:cameraTilt}</code></td><td>camera tilt when this view is started</td></tr>
         <tr><td><code>{@link #MapAttrs_cameraZoom com.solrimex.iama:cameraZoom}</code></td><td>camera zoom level when this view is started</td></tr>
         <tr><td><code>{@link #MapAttrs_mapType com.solrimex.iama:mapType}</code></td><td> the type of map to show in this view</td></tr>
         <tr><td><code>{@link #MapAttrs_uiCompass com.solrimex.iama:uiCompass}</code></td><td>whether to show the compass in this map view</td></tr>
         <tr><td><code>{@link #MapAttrs_uiRotateGestures com.solrimex.iama:uiRotateGestures}</code></td><td>whether to show rotate gestures on this view</td></tr>
         <tr><td><code>{@link #MapAttrs_uiScrollGestures com.solrimex.iama:uiScrollGestures}</code></td><td>whether to show scroll gestures on this view</td></tr>
         <tr><td><code>{@link #MapAttrs_uiTiltGestures com.solrimex.iama:uiTiltGestures}</code></td><td>whether to show tilt gestures on this view</td></tr>
         <tr><td><code>{@link #MapAttrs_uiZoomControls com.solrimex.iama:uiZoomControls}</code></td><td>whether to show zoom control buttons on this view</td></tr>
         <tr><td><code>{@link #MapAttrs_uiZoomGestures com.solrimex.iama:uiZoomGestures}</code></td><td>whether to show zoom gestures on this view</td></tr>
         <tr><td><code>{@link #MapAttrs_useViewLifecycle com.solrimex.iama:useViewLifecycle}</code></td><td>whether to preserve the map bitmap when the view is off-screen</td></tr>
         <tr><td><code>{@link #MapAttrs_zOrderOnTop com.solrimex.iama:zOrderOnTop}</code></td><td>whether to place the map view on top of the window</td></tr>
         </table>
         @see #MapAttrs_cameraBearing
         @see #MapAttrs_cameraTargetLat
         @see #MapAttrs_cameraTargetLng
         @see #MapAttrs_cameraTilt
         @see #MapAttrs_cameraZoom
         @see #MapAttrs_mapType
         @see #MapAttrs_uiCompass
         @see #MapAttrs_uiRotateGestures
         @see #MapAttrs_uiScrollGestures
         @see #MapAttrs_uiTiltGestures
         @see #MapAttrs_uiZoomControls
         @see #MapAttrs_uiZoomGestures
         @see #MapAttrs_useViewLifecycle
         @see #MapAttrs_zOrderOnTop
         */
        public static final int[] MapAttrs = { 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016 };
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#mapType}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr ref com.solrimex.iama.R.attr#mapType
         */
        public static final int MapAttrs_mapType = 0;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#cameraBearing}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr ref com.solrimex.iama.R.attr#cameraBearing
         */
        public static final int MapAttrs_cameraBearing = 1;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#cameraTargetLat}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr ref com.solrimex.iama.R.attr#cameraTargetLat
         */
        public static final int MapAttrs_cameraTargetLat = 2;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#cameraTargetLng}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr ref com.solrimex.iama.R.attr#cameraTargetLng
         */
        public static final int MapAttrs_cameraTargetLng = 3;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#cameraTilt}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr ref com.solrimex.iama.R.attr#cameraTilt
         */
        public static final int MapAttrs_cameraTilt = 4;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#cameraZoom}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr ref com.solrimex.iama.R.attr#cameraZoom
         */
        public static final int MapAttrs_cameraZoom = 5;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#uiCompass}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr ref com.solrimex.iama.R.attr#uiCompass
         */
        public static final int MapAttrs_uiCompass = 6;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#uiRotateGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr ref com.solrimex.iama.R.attr#uiRotateGestures
         */
        public static final int MapAttrs_uiRotateGestures = 7;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#uiScrollGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr ref com.solrimex.iama.R.attr#uiScrollGestures
         */
        public static final int MapAttrs_uiScrollGestures = 8;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#uiTiltGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr ref com.solrimex.iama.R.attr#uiTiltGestures
         */
        public static final int MapAttrs_uiTiltGestures = 9;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#uiZoomControls}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr ref com.solrimex.iama.R.attr#uiZoomControls
         */
        public static final int MapAttrs_uiZoomControls = 10;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#uiZoomGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr ref com.solrimex.iama.R.attr#uiZoomGestures
         */
        public static final int MapAttrs_uiZoomGestures = 11;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#useViewLifecycle}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr ref com.solrimex.iama.R.attr#useViewLifecycle
         */
        public static final int MapAttrs_useViewLifecycle = 12;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#zOrderOnTop}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr ref com.solrimex.iama.R.attr#zOrderOnTop
         */
        public static final int MapAttrs_zOrderOnTop = 13;
        /** Attributes for getting info text from attrs.xml. 
         */
        public static final int[] SettingsCheckboxPreference = { 0x7f010017, 0x7f010018 };
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#infoTitle}
          attribute's value can be found in the {@link #SettingsCheckboxPreference} array.
          @attr ref com.solrimex.iama.R.attr#infoTitle
         */
        public static final int SettingsCheckboxPreference_infoTitle = 0;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#infoBody}
          attribute's value can be found in the {@link #SettingsCheckboxPreference} array.
          @attr ref com.solrimex.iama.R.attr#infoBody
         */
        public static final int SettingsCheckboxPreference_infoBody = 1;
        /** Attributes for a VoteControl 
         */
        public static final int[] VoteControl = { 0x7f010019, 0x7f01001a, 0x7f01001b };
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#upvoteDrawable}
          attribute's value can be found in the {@link #VoteControl} array.
          @attr ref com.solrimex.iama.R.attr#upvoteDrawable
         */
        public static final int VoteControl_upvoteDrawable = 0;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#downvoteDrawable}
          attribute's value can be found in the {@link #VoteControl} array.
          @attr ref com.solrimex.iama.R.attr#downvoteDrawable
         */
        public static final int VoteControl_downvoteDrawable = 1;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#scoreColor}
          attribute's value can be found in the {@link #VoteControl} array.
          @attr ref com.solrimex.iama.R.attr#scoreColor
         */
        public static final int VoteControl_scoreColor = 2;
        /** Attributes for configuring the wallet fragment.
         */
        public static final int[] WalletFragmentOptions = { 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f };
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#appTheme}
          attribute's value can be found in the {@link #WalletFragmentOptions} array.
          @attr ref com.solrimex.iama.R.attr#appTheme
         */
        public static final int WalletFragmentOptions_appTheme = 0;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#environment}
          attribute's value can be found in the {@link #WalletFragmentOptions} array.
          @attr ref com.solrimex.iama.R.attr#environment
         */
        public static final int WalletFragmentOptions_environment = 1;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#fragmentStyle}
          attribute's value can be found in the {@link #WalletFragmentOptions} array.
          @attr ref com.solrimex.iama.R.attr#fragmentStyle
         */
        public static final int WalletFragmentOptions_fragmentStyle = 2;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#fragmentMode}
          attribute's value can be found in the {@link #WalletFragmentOptions} array.
          @attr ref com.solrimex.iama.R.attr#fragmentMode
         */
        public static final int WalletFragmentOptions_fragmentMode = 3;
        /** Attributes for customizing wallet fragment style.
         */
        public static final int[] WalletFragmentStyle = { 0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a };
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#buyButtonHeight}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          @attr ref com.solrimex.iama.R.attr#buyButtonHeight
         */
        public static final int WalletFragmentStyle_buyButtonHeight = 0;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#buyButtonWidth}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          @attr ref com.solrimex.iama.R.attr#buyButtonWidth
         */
        public static final int WalletFragmentStyle_buyButtonWidth = 1;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#buyButtonText}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          @attr ref com.solrimex.iama.R.attr#buyButtonText
         */
        public static final int WalletFragmentStyle_buyButtonText = 2;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#buyButtonAppearance}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          @attr ref com.solrimex.iama.R.attr#buyButtonAppearance
         */
        public static final int WalletFragmentStyle_buyButtonAppearance = 3;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#maskedWalletDetailsTextAppearance}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          @attr ref com.solrimex.iama.R.attr#maskedWalletDetailsTextAppearance
         */
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 4;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#maskedWalletDetailsHeaderTextAppearance}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          @attr ref com.solrimex.iama.R.attr#maskedWalletDetailsHeaderTextAppearance
         */
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 5;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#maskedWalletDetailsBackground}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          @attr ref com.solrimex.iama.R.attr#maskedWalletDetailsBackground
         */
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 6;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#maskedWalletDetailsButtonTextAppearance}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          @attr ref com.solrimex.iama.R.attr#maskedWalletDetailsButtonTextAppearance
         */
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 7;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#maskedWalletDetailsButtonBackground}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          @attr ref com.solrimex.iama.R.attr#maskedWalletDetailsButtonBackground
         */
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 8;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#maskedWalletDetailsLogoTextColor}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          @attr ref com.solrimex.iama.R.attr#maskedWalletDetailsLogoTextColor
         */
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
        /** <p>This symbol is the offset where the {@link com.solrimex.iama.R.attr#maskedWalletDetailsLogoImageType}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          @attr ref com.solrimex.iama.R.attr#maskedWalletDetailsLogoImageType
         */
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 10;
    }
    public static final class xml {
        public static final int pref_about=0x7f040000;
        public static final int pref_general=0x7f040001;
        public static final int pref_headers=0x7f040002;
        public static final int pref_privacy=0x7f040003;
        public static final int pref_subreddits=0x7f040004;
        public static final int reddit_authenticator=0x7f040005;
        public static final int searchable=0x7f040006;
        public static final int syncadapter=0x7f040007;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0b0000;
        public static final int load_snoo_frame_duration=0x7f0b0001;
    }
    public static final class color {
        public static final int common_action_bar_splitter=0x7f080000;
        public static final int common_signin_btn_dark_text_default=0x7f080001;
        public static final int common_signin_btn_dark_text_disabled=0x7f080002;
        public static final int common_signin_btn_dark_text_focused=0x7f080003;
        public static final int common_signin_btn_dark_text_pressed=0x7f080004;
        public static final int common_signin_btn_default_background=0x7f080005;
        public static final int common_signin_btn_light_text_default=0x7f080006;
        public static final int common_signin_btn_light_text_disabled=0x7f080007;
        public static final int common_signin_btn_light_text_focused=0x7f080008;
        public static final int common_signin_btn_light_text_pressed=0x7f080009;
        public static final int darkteal=0x7f08000A;
        public static final int eggshell=0x7f08000B;
        public static final int gold=0x7f08000C;
        public static final int green=0x7f08000D;
        public static final int grey=0x7f08000E;
        public static final int highlight=0x7f08000F;
        public static final int lime=0x7f080010;
        public static final int linkblue=0x7f080011;
        public static final int offwhite=0x7f080012;
        public static final int orange=0x7f080013;
        public static final int orangered=0x7f080014;
        public static final int palegrey=0x7f080015;
        public static final int palegrey_opacity40=0x7f080016;
        public static final int palegrey_opacity60=0x7f080017;
        public static final int periwinkle=0x7f080018;
        public static final int red=0x7f080019;
        public static final int semiblack=0x7f08001A;
        public static final int teal=0x7f08001B;
        public static final int wallet_bright_foreground_disabled_holo_light=0x7f08001C;
        public static final int wallet_bright_foreground_holo_dark=0x7f08001D;
        public static final int wallet_bright_foreground_holo_light=0x7f08001E;
        public static final int wallet_dim_foreground_disabled_holo_dark=0x7f08001F;
        public static final int wallet_dim_foreground_holo_dark=0x7f080020;
        public static final int wallet_dim_foreground_inverse_disabled_holo_dark=0x7f080021;
        public static final int wallet_dim_foreground_inverse_holo_dark=0x7f080022;
        public static final int wallet_highlighted_text_holo_dark=0x7f080023;
        public static final int wallet_highlighted_text_holo_light=0x7f080024;
        public static final int wallet_hint_foreground_holo_dark=0x7f080025;
        public static final int wallet_hint_foreground_holo_light=0x7f080026;
        public static final int wallet_holo_blue_light=0x7f080027;
        public static final int wallet_link_text_light=0x7f080028;
        public static final int white=0x7f080029;
        public static final int yellow=0x7f08002A;
        public static final int wallet_primary_text_holo_light=0x7f08002E;
        public static final int wallet_secondary_text_holo_dark=0x7f08002F;
        public static final int common_signin_btn_text_dark=0x7f08002B;
        public static final int common_signin_btn_text_light=0x7f08002C;
        public static final int toggle_color_label=0x7f08002D;
    }
    public static final class drawable {
        public static final int android_notification_icon=0x7f020000;
        public static final int background_explore_item_selector=0x7f020001;
        public static final int background_list_item_selector=0x7f020002;
        public static final int banner_hot=0x7f020003;
        public static final int btn_9slice_gold=0x7f020004;
        public static final int btn_9slice_green=0x7f020005;
        public static final int btn_9slice_lightgrey=0x7f020006;
        public static final int btn_9slice_orangered=0x7f020007;
        public static final int btn_9slice_teal=0x7f020008;
        public static final int btn_9slice_yellow=0x7f020009;
        public static final int btn_checkbox=0x7f02000A;
        public static final int btn_checkbox_dn=0x7f02000B;
        public static final int btn_info=0x7f02000C;
        public static final int btn_info_dn=0x7f02000D;
        public static final int btn_more=0x7f02000E;
        public static final int btn_notification=0x7f02000F;
        public static final int btn_notification_dn=0x7f020010;
        public static final int btn_report=0x7f020011;
        public static final int btn_report_dn=0x7f020012;
        public static final int checkbox_button=0x7f020013;
        public static final int circle_mask=0x7f020014;
        public static final int comment_btn_downvote=0x7f020015;
        public static final int comment_btn_downvote_grey=0x7f020016;
        public static final int comment_btn_downvote_periwinkle=0x7f020017;
        public static final int comment_btn_hide=0x7f020018;
        public static final int comment_btn_hide_dn=0x7f020019;
        public static final int comment_btn_show=0x7f02001A;
        public static final int comment_btn_show_dn=0x7f02001B;
        public static final int comment_btn_upvote=0x7f02001C;
        public static final int comment_btn_upvote_grey=0x7f02001D;
        public static final int comment_btn_upvote_orangered=0x7f02001E;
        public static final int comment_ind_pointer=0x7f02001F;
        public static final int common_full_open_on_phone=0x7f020020;
        public static final int common_ic_googleplayservices=0x7f020021;
        public static final int common_signin_btn_icon_dark=0x7f020022;
        public static final int common_signin_btn_icon_disabled_dark=0x7f020023;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020024;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020025;
        public static final int common_signin_btn_icon_disabled_light=0x7f020026;
        public static final int common_signin_btn_icon_focus_dark=0x7f020027;
        public static final int common_signin_btn_icon_focus_light=0x7f020028;
        public static final int common_signin_btn_icon_light=0x7f020029;
        public static final int common_signin_btn_icon_normal_dark=0x7f02002A;
        public static final int common_signin_btn_icon_normal_light=0x7f02002B;
        public static final int common_signin_btn_icon_pressed_dark=0x7f02002C;
        public static final int common_signin_btn_icon_pressed_light=0x7f02002D;
        public static final int common_signin_btn_text_dark=0x7f02002E;
        public static final int common_signin_btn_text_disabled_dark=0x7f02002F;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f020030;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f020031;
        public static final int common_signin_btn_text_disabled_light=0x7f020032;
        public static final int common_signin_btn_text_focus_dark=0x7f020033;
        public static final int common_signin_btn_text_focus_light=0x7f020034;
        public static final int common_signin_btn_text_light=0x7f020035;
        public static final int common_signin_btn_text_normal_dark=0x7f020036;
        public static final int common_signin_btn_text_normal_light=0x7f020037;
        public static final int common_signin_btn_text_pressed_dark=0x7f020038;
        public static final int common_signin_btn_text_pressed_light=0x7f020039;
        public static final int confirmation_gilded=0x7f02003A;
        public static final int confirmation_saved=0x7f02003B;
        public static final int confirmation_shared=0x7f02003C;
        public static final int confirmation_submitted=0x7f02003D;
        public static final int confirmation_unsaved=0x7f02003E;
        public static final int confirmation_upvoted=0x7f02003F;
        public static final int drawer_shadow=0x7f020040;
        public static final int explore_calendar=0x7f020041;
        public static final int explore_category_academic=0x7f020042;
        public static final int explore_category_adult=0x7f020043;
        public static final int explore_category_ama=0x7f020044;
        public static final int explore_category_arts=0x7f020045;
        public static final int explore_category_best=0x7f020046;
        public static final int explore_category_business=0x7f020047;
        public static final int explore_category_crime=0x7f020048;
        public static final int explore_category_crosspost=0x7f020049;
        public static final int explore_category_entertainment=0x7f02004A;
        public static final int explore_category_experiences=0x7f02004B;
        public static final int explore_category_games=0x7f02004C;
        public static final int explore_category_general=0x7f02004D;
        public static final int explore_category_health=0x7f02004E;
        public static final int explore_category_idea=0x7f02004F;
        public static final int explore_category_journalism=0x7f020050;
        public static final int explore_category_literature=0x7f020051;
        public static final int explore_category_military=0x7f020052;
        public static final int explore_category_mod=0x7f020053;
        public static final int explore_category_music=0x7f020054;
        public static final int explore_category_nonprofit=0x7f020055;
        public static final int explore_category_nsfw=0x7f020056;
        public static final int explore_category_performers=0x7f020057;
        public static final int explore_category_politics=0x7f020058;
        public static final int explore_category_request=0x7f020059;
        public static final int explore_category_retail=0x7f02005A;
        public static final int explore_category_science=0x7f02005B;
        public static final int explore_category_service=0x7f02005C;
        public static final int explore_category_sponsored=0x7f02005D;
        public static final int explore_category_sports=0x7f02005E;
        public static final int explore_category_tech=0x7f02005F;
        public static final int explore_category_trades=0x7f020060;
        public static final int explore_category_travel=0x7f020061;
        public static final int explore_category_unknown=0x7f020062;
        public static final int explore_history=0x7f020063;
        public static final int explore_saved=0x7f020064;
        public static final int foreground_list_item_selector=0x7f020065;
        public static final int ic_drawer=0x7f020066;
        public static final int ic_launcher=0x7f020067;
        public static final int ic_launcher_snoo=0x7f020068;
        public static final int ic_plusone_medium_off_client=0x7f020069;
        public static final int ic_plusone_small_off_client=0x7f02006A;
        public static final int ic_plusone_standard_off_client=0x7f02006B;
        public static final int ic_plusone_tall_off_client=0x7f02006C;
        public static final int icon_ama_120=0x7f02006D;
        public static final int icon_btn_creddit=0x7f02006E;
        public static final int icon_btn_goldmember=0x7f02006F;
        public static final int icon_bullet_grey=0x7f020070;
        public static final int icon_bullet_orangered=0x7f020071;
        public static final int icon_bullet_sm=0x7f020072;
        public static final int icon_comment=0x7f020073;
        public static final int icon_comment_op=0x7f020074;
        public static final int icon_comment_sm=0x7f020075;
        public static final int icon_creddit_md=0x7f020076;
        public static final int icon_creddit_sm=0x7f020077;
        public static final int icon_karma_md=0x7f020078;
        public static final int icon_r=0x7f020079;
        public static final int icon_r_sm=0x7f02007A;
        public static final int icon_snoo_md=0x7f02007B;
        public static final int image_overlay=0x7f02007C;
        public static final int intro_0=0x7f02007D;
        public static final int intro_1=0x7f02007E;
        public static final int intro_2=0x7f02007F;
        public static final int intro_3=0x7f020080;
        public static final int list_btn_downvote=0x7f020081;
        public static final int list_btn_downvote_dark=0x7f020082;
        public static final int list_btn_green=0x7f020083;
        public static final int list_btn_upvote=0x7f020084;
        public static final int list_btn_upvote_dark=0x7f020085;
        public static final int list_btn_vote_down=0x7f020086;
        public static final int list_btn_vote_down_dark=0x7f020087;
        public static final int list_btn_vote_down_dn=0x7f020088;
        public static final int list_btn_vote_up=0x7f020089;
        public static final int list_btn_vote_up_dark=0x7f02008A;
        public static final int list_btn_vote_up_dn=0x7f02008B;
        public static final int list_category_academic=0x7f02008C;
        public static final int list_category_adult=0x7f02008D;
        public static final int list_category_ama=0x7f02008E;
        public static final int list_category_arts=0x7f02008F;
        public static final int list_category_business=0x7f020090;
        public static final int list_category_crime=0x7f020091;
        public static final int list_category_crosspost=0x7f020092;
        public static final int list_category_entertainment=0x7f020093;
        public static final int list_category_experiences=0x7f020094;
        public static final int list_category_games=0x7f020095;
        public static final int list_category_general=0x7f020096;
        public static final int list_category_health=0x7f020097;
        public static final int list_category_journalism=0x7f020098;
        public static final int list_category_literature=0x7f020099;
        public static final int list_category_military=0x7f02009A;
        public static final int list_category_mod=0x7f02009B;
        public static final int list_category_music=0x7f02009C;
        public static final int list_category_nonprofit=0x7f02009D;
        public static final int list_category_politics=0x7f02009E;
        public static final int list_category_profile=0x7f02009F;
        public static final int list_category_request=0x7f0200A0;
        public static final int list_category_science=0x7f0200A1;
        public static final int list_category_service=0x7f0200A2;
        public static final int list_category_sponsored=0x7f0200A3;
        public static final int list_category_sports=0x7f0200A4;
        public static final int list_category_tech=0x7f0200A5;
        public static final int list_category_trades=0x7f0200A6;
        public static final int list_category_travel=0x7f0200A7;
        public static final int list_ind_pointer_up=0x7f0200A8;
        public static final int list_seperator_padded=0x7f0200A9;
        public static final int loading_snoo=0x7f0200AA;
        public static final int logo_load=0x7f0200AB;
        public static final int logo_reddit=0x7f0200AC;
        public static final int m_reddit_load0001=0x7f0200AD;
        public static final int m_reddit_load0002=0x7f0200AE;
        public static final int m_reddit_load0003=0x7f0200AF;
        public static final int m_reddit_load0004=0x7f0200B0;
        public static final int m_reddit_load0005=0x7f0200B1;
        public static final int m_reddit_load0006=0x7f0200B2;
        public static final int m_reddit_load0007=0x7f0200B3;
        public static final int m_reddit_load0008=0x7f0200B4;
        public static final int m_reddit_load0009=0x7f0200B5;
        public static final int m_reddit_load0010=0x7f0200B6;
        public static final int m_reddit_load0011=0x7f0200B7;
        public static final int m_reddit_load0012=0x7f0200B8;
        public static final int m_reddit_load0013=0x7f0200B9;
        public static final int m_reddit_load0014=0x7f0200BA;
        public static final int m_reddit_load0015=0x7f0200BB;
        public static final int m_reddit_load0016=0x7f0200BC;
        public static final int m_reddit_load0017=0x7f0200BD;
        public static final int m_reddit_load0018=0x7f0200BE;
        public static final int m_reddit_load0019=0x7f0200BF;
        public static final int m_reddit_load0020=0x7f0200C0;
        public static final int m_reddit_load0021=0x7f0200C1;
        public static final int m_reddit_load0022=0x7f0200C2;
        public static final int m_reddit_load0023=0x7f0200C3;
        public static final int m_reddit_load0024=0x7f0200C4;
        public static final int m_reddit_load0025=0x7f0200C5;
        public static final int m_reddit_load0026=0x7f0200C6;
        public static final int m_reddit_load0027=0x7f0200C7;
        public static final int m_reddit_load0028=0x7f0200C8;
        public static final int m_reddit_load0029=0x7f0200C9;
        public static final int m_reddit_load0030=0x7f0200CA;
        public static final int m_reddit_load0031=0x7f0200CB;
        public static final int m_reddit_load0032=0x7f0200CC;
        public static final int m_reddit_load0033=0x7f0200CD;
        public static final int m_reddit_load0034=0x7f0200CE;
        public static final int m_reddit_load0035=0x7f0200CF;
        public static final int m_reddit_load0036=0x7f0200D0;
        public static final int m_reddit_load0037=0x7f0200D1;
        public static final int m_reddit_load0038=0x7f0200D2;
        public static final int m_reddit_load0039=0x7f0200D3;
        public static final int m_reddit_load0040=0x7f0200D4;
        public static final int m_reddit_load0041=0x7f0200D5;
        public static final int m_reddit_load0042=0x7f0200D6;
        public static final int m_reddit_load0043=0x7f0200D7;
        public static final int m_reddit_load0044=0x7f0200D8;
        public static final int m_reddit_load0045=0x7f0200D9;
        public static final int m_reddit_load0046=0x7f0200DA;
        public static final int m_reddit_load0047=0x7f0200DB;
        public static final int m_reddit_load0048=0x7f0200DC;
        public static final int m_reddit_load0049=0x7f0200DD;
        public static final int m_reddit_load0050=0x7f0200DE;
        public static final int m_reddit_load0051=0x7f0200DF;
        public static final int m_reddit_load0052=0x7f0200E0;
        public static final int m_reddit_load0053=0x7f0200E1;
        public static final int m_reddit_load0054=0x7f0200E2;
        public static final int m_reddit_load0055=0x7f0200E3;
        public static final int m_reddit_load0056=0x7f0200E4;
        public static final int m_reddit_load0057=0x7f0200E5;
        public static final int m_reddit_load0058=0x7f0200E6;
        public static final int m_reddit_load0059=0x7f0200E7;
        public static final int m_reddit_load0060=0x7f0200E8;
        public static final int m_reddit_load0061=0x7f0200E9;
        public static final int m_reddit_load0062=0x7f0200EA;
        public static final int m_reddit_load0063=0x7f0200EB;
        public static final int m_reddit_load0064=0x7f0200EC;
        public static final int m_reddit_load0065=0x7f0200ED;
        public static final int m_reddit_load0066=0x7f0200EE;
        public static final int m_reddit_load0067=0x7f0200EF;
        public static final int m_reddit_load0068=0x7f0200F0;
        public static final int m_reddit_load0069=0x7f0200F1;
        public static final int m_reddit_load0070=0x7f0200F2;
        public static final int m_reddit_load0071=0x7f0200F3;
        public static final int m_reddit_load0072=0x7f0200F4;
        public static final int m_reddit_load0073=0x7f0200F5;
        public static final int m_reddit_load0074=0x7f0200F6;
        public static final int m_reddit_load0075=0x7f0200F7;
        public static final int m_reddit_load0076=0x7f0200F8;
        public static final int m_reddit_load0077=0x7f0200F9;
        public static final int m_reddit_load0078=0x7f0200FA;
        public static final int m_reddit_load0079=0x7f0200FB;
        public static final int m_reddit_load_lg0001=0x7f0200FC;
        public static final int m_reddit_load_lg0002=0x7f0200FD;
        public static final int m_reddit_load_lg0003=0x7f0200FE;
        public static final int m_reddit_load_lg0004=0x7f0200FF;
        public static final int m_reddit_load_lg0005=0x7f020100;
        public static final int m_reddit_load_lg0006=0x7f020101;
        public static final int m_reddit_load_lg0007=0x7f020102;
        public static final int m_reddit_load_lg0008=0x7f020103;
        public static final int m_reddit_load_lg0009=0x7f020104;
        public static final int m_reddit_load_lg0010=0x7f020105;
        public static final int m_reddit_load_lg0011=0x7f020106;
        public static final int m_reddit_load_lg0012=0x7f020107;
        public static final int m_reddit_load_lg0013=0x7f020108;
        public static final int m_reddit_load_lg0014=0x7f020109;
        public static final int m_reddit_load_lg0015=0x7f02010A;
        public static final int m_reddit_load_lg0016=0x7f02010B;
        public static final int m_reddit_load_lg0017=0x7f02010C;
        public static final int m_reddit_load_lg0018=0x7f02010D;
        public static final int m_reddit_load_lg0019=0x7f02010E;
        public static final int m_reddit_load_lg0020=0x7f02010F;
        public static final int m_reddit_load_lg0021=0x7f020110;
        public static final int m_reddit_load_lg0022=0x7f020111;
        public static final int m_reddit_load_lg0023=0x7f020112;
        public static final int m_reddit_load_lg0024=0x7f020113;
        public static final int m_reddit_load_lg0025=0x7f020114;
        public static final int m_reddit_load_lg0026=0x7f020115;
        public static final int m_reddit_load_lg0027=0x7f020116;
        public static final int m_reddit_load_lg0028=0x7f020117;
        public static final int m_reddit_load_lg0029=0x7f020118;
        public static final int m_reddit_load_lg0030=0x7f020119;
        public static final int m_reddit_load_lg0031=0x7f02011A;
        public static final int m_reddit_load_lg0032=0x7f02011B;
        public static final int m_reddit_load_lg0033=0x7f02011C;
        public static final int m_reddit_load_lg0034=0x7f02011D;
        public static final int m_reddit_load_lg0035=0x7f02011E;
        public static final int m_reddit_load_lg0036=0x7f02011F;
        public static final int m_reddit_load_lg0037=0x7f020120;
        public static final int m_reddit_load_lg0038=0x7f020121;
        public static final int m_reddit_load_lg0039=0x7f020122;
        public static final int m_reddit_load_lg0040=0x7f020123;
        public static final int m_reddit_load_lg0041=0x7f020124;
        public static final int m_reddit_load_lg0042=0x7f020125;
        public static final int m_reddit_load_lg0043=0x7f020126;
        public static final int m_reddit_load_lg0044=0x7f020127;
        public static final int m_reddit_load_lg0045=0x7f020128;
        public static final int m_reddit_load_lg0046=0x7f020129;
        public static final int m_reddit_load_lg0047=0x7f02012A;
        public static final int m_reddit_load_lg0048=0x7f02012B;
        public static final int m_reddit_load_lg0049=0x7f02012C;
        public static final int m_reddit_load_lg0050=0x7f02012D;
        public static final int m_reddit_load_lg0051=0x7f02012E;
        public static final int m_reddit_load_lg0052=0x7f02012F;
        public static final int m_reddit_load_lg0053=0x7f020130;
        public static final int m_reddit_load_lg0054=0x7f020131;
        public static final int m_reddit_load_lg0055=0x7f020132;
        public static final int m_reddit_load_lg0056=0x7f020133;
        public static final int m_reddit_load_lg0057=0x7f020134;
        public static final int m_reddit_load_lg0058=0x7f020135;
        public static final int m_reddit_load_lg0059=0x7f020136;
        public static final int m_reddit_load_lg0060=0x7f020137;
        public static final int m_reddit_load_lg0061=0x7f020138;
        public static final int m_reddit_load_lg0062=0x7f020139;
        public static final int m_reddit_load_lg0063=0x7f02013A;
        public static final int m_reddit_load_lg0064=0x7f02013B;
        public static final int m_reddit_load_lg0065=0x7f02013C;
        public static final int m_reddit_load_lg0066=0x7f02013D;
        public static final int m_reddit_load_lg0067=0x7f02013E;
        public static final int m_reddit_load_lg0068=0x7f02013F;
        public static final int m_reddit_load_lg0069=0x7f020140;
        public static final int m_reddit_load_lg0070=0x7f020141;
        public static final int m_reddit_load_lg0071=0x7f020142;
        public static final int m_reddit_load_lg0072=0x7f020143;
        public static final int m_reddit_load_lg0073=0x7f020144;
        public static final int m_reddit_load_lg0074=0x7f020145;
        public static final int m_reddit_load_lg0075=0x7f020146;
        public static final int m_reddit_load_lg0076=0x7f020147;
        public static final int m_reddit_load_lg0077=0x7f020148;
        public static final int m_reddit_load_lg0078=0x7f020149;
        public static final int m_reddit_load_lg0079=0x7f02014A;
        public static final int nav_bg=0x7f02014B;
        public static final int nav_btn_back=0x7f02014C;
        public static final int nav_btn_back_dn=0x7f02014D;
        public static final int nav_btn_comment=0x7f02014E;
        public static final int nav_btn_comment_dn=0x7f02014F;
        public static final int nav_btn_comment_selector=0x7f020150;
        public static final int nav_btn_dropdown=0x7f020151;
        public static final int nav_btn_dropdown_dn=0x7f020152;
        public static final int nav_btn_explore=0x7f020153;
        public static final int nav_btn_explore_dn=0x7f020154;
        public static final int nav_btn_forward=0x7f020155;
        public static final int nav_btn_forward_dn=0x7f020156;
        public static final int nav_btn_link=0x7f020157;
        public static final int nav_btn_link_dn=0x7f020158;
        public static final int nav_btn_message=0x7f020159;
        public static final int nav_btn_message_alert=0x7f02015A;
        public static final int nav_btn_message_dn=0x7f02015B;
        public static final int nav_btn_r=0x7f02015C;
        public static final int nav_btn_r_dn=0x7f02015D;
        public static final int nav_btn_rcircle=0x7f02015E;
        public static final int nav_btn_rcircle_dn=0x7f02015F;
        public static final int nav_btn_refresh=0x7f020160;
        public static final int nav_btn_refresh_dn=0x7f020161;
        public static final int nav_btn_rules=0x7f020162;
        public static final int nav_btn_rules_dn=0x7f020163;
        public static final int nav_btn_rules_selector=0x7f020164;
        public static final int nav_btn_search=0x7f020165;
        public static final int nav_btn_search_dn=0x7f020166;
        public static final int nav_btn_settings=0x7f020167;
        public static final int nav_btn_settings_dn=0x7f020168;
        public static final int nav_btn_sort=0x7f020169;
        public static final int nav_btn_sort_dn=0x7f02016A;
        public static final int nav_btn_x=0x7f02016B;
        public static final int nav_btn_x_dn=0x7f02016C;
        public static final int nav_ind_page=0x7f02016D;
        public static final int nav_ind_page_current=0x7f02016E;
        public static final int nav_ind_pointer=0x7f02016F;
        public static final int nav_ind_pointer_up=0x7f020170;
        public static final int notify_button=0x7f020171;
        public static final int palegrey_circle=0x7f020172;
        public static final int post_category_academic=0x7f020173;
        public static final int post_category_adult=0x7f020174;
        public static final int post_category_arts=0x7f020175;
        public static final int post_category_best=0x7f020176;
        public static final int post_category_business=0x7f020177;
        public static final int post_category_crime=0x7f020178;
        public static final int post_category_crosspost=0x7f020179;
        public static final int post_category_default=0x7f02017A;
        public static final int post_category_entertainment=0x7f02017B;
        public static final int post_category_experiences=0x7f02017C;
        public static final int post_category_games=0x7f02017D;
        public static final int post_category_general=0x7f02017E;
        public static final int post_category_health=0x7f02017F;
        public static final int post_category_journalism=0x7f020180;
        public static final int post_category_literature=0x7f020181;
        public static final int post_category_military=0x7f020182;
        public static final int post_category_mod=0x7f020183;
        public static final int post_category_music=0x7f020184;
        public static final int post_category_nonprofit=0x7f020185;
        public static final int post_category_politics=0x7f020186;
        public static final int post_category_request=0x7f020187;
        public static final int post_category_science=0x7f020188;
        public static final int post_category_service=0x7f020189;
        public static final int post_category_sports=0x7f02018A;
        public static final int post_category_tech=0x7f02018B;
        public static final int post_category_trades=0x7f02018C;
        public static final int post_category_travel=0x7f02018D;
        public static final int post_category_unknown=0x7f02018E;
        public static final int postnav_bg=0x7f02018F;
        public static final int postnav_btn_back=0x7f020190;
        public static final int postnav_btn_back_dn=0x7f020191;
        public static final int postnav_btn_gild=0x7f020192;
        public static final int postnav_btn_gild_dn=0x7f020193;
        public static final int postnav_btn_ishare=0x7f020194;
        public static final int postnav_btn_ishare_dn=0x7f020195;
        public static final int postnav_btn_save=0x7f020196;
        public static final int postnav_btn_save_dn=0x7f020197;
        public static final int postnav_btn_share=0x7f020198;
        public static final int postnav_btn_share_dn=0x7f020199;
        public static final int powered_by_google_dark=0x7f02019A;
        public static final int powered_by_google_light=0x7f02019B;
        public static final int separator=0x7f02019C;
        public static final int separator_dark=0x7f02019D;
        public static final int shadow=0x7f02019E;
        public static final int shadow_right=0x7f02019F;
        public static final int shadow_up=0x7f0201A0;
        public static final int share_facebook=0x7f0201A1;
        public static final int share_im=0x7f0201A2;
        public static final int share_twitter=0x7f0201A3;
        public static final int signup_btn_refresh=0x7f0201A4;
        public static final int signup_btn_refresh_dn=0x7f0201A5;
        public static final int subnav_btn_answers=0x7f0201A6;
        public static final int subnav_btn_answers_dn=0x7f0201A7;
        public static final int subnav_btn_answers_selector=0x7f0201A8;
        public static final int subnav_btn_comment=0x7f0201A9;
        public static final int subnav_btn_comment_dn=0x7f0201AA;
        public static final int subnav_btn_gilded=0x7f0201AB;
        public static final int subnav_btn_gilded_dn=0x7f0201AC;
        public static final int subnav_btn_ishare=0x7f0201AD;
        public static final int subnav_btn_ishare_dn=0x7f0201AE;
        public static final int subnav_btn_popular=0x7f0201AF;
        public static final int subnav_btn_popular_dn=0x7f0201B0;
        public static final int subnav_btn_popular_up=0x7f0201B1;
        public static final int subnav_btn_questions=0x7f0201B2;
        public static final int subnav_btn_questions_dn=0x7f0201B3;
        public static final int subnav_btn_questions_selector=0x7f0201B4;
        public static final int subnav_btn_recent=0x7f0201B5;
        public static final int subnav_btn_recent_dn=0x7f0201B6;
        public static final int subnav_btn_recent_up=0x7f0201B7;
        public static final int subnav_btn_share=0x7f0201B8;
        public static final int subnav_btn_share_dn=0x7f0201B9;
        public static final int subnav_btn_top=0x7f0201BA;
        public static final int subnav_btn_top_dn=0x7f0201BB;
        public static final int subnav_btn_top_up=0x7f0201BC;
        public static final int subnav_ind_pointer_down=0x7f0201BD;
        public static final int subnav_ind_pointer_up=0x7f0201BE;
        public static final int tip_swipearticles=0x7f0201BF;
        public static final int title_creddits=0x7f0201C0;
        public static final int title_doge=0x7f0201C1;
        public static final int title_gold=0x7f0201C2;
        public static final int title_info=0x7f0201C3;
        public static final int title_penguin=0x7f0201C4;
        public static final int title_privacy=0x7f0201C5;
        public static final int title_profile=0x7f0201C6;
        public static final int title_profile_gold=0x7f0201C7;
        public static final int title_r=0x7f0201C8;
        public static final int title_r_lg=0x7f0201C9;
        public static final int title_report=0x7f0201CA;
        public static final int title_rules=0x7f0201CB;
        public static final int title_share=0x7f0201CC;
        public static final int title_snoo=0x7f0201CD;
        public static final int title_terms=0x7f0201CE;
        public static final int trending_icon=0x7f0201CF;
    }
    public static final class menu {
        public static final int calendar=0x7f0e0000;
        public static final int comment_menu_logged_in=0x7f0e0001;
        public static final int comment_menu_loggedout=0x7f0e0002;
        public static final int global=0x7f0e0003;
        public static final int iamalist=0x7f0e0004;
        public static final int iamalistfragment=0x7f0e0005;
        public static final int profile=0x7f0e0006;
        public static final int qa2=0x7f0e0007;
    }
    public static final class style {
        public static final int ActiveLabel=0x7f0d0000;
        public static final int FillSpace=0x7f0d0001;
        public static final int ImageTitle=0x7f0d0002;
        public static final int InputMultiLine=0x7f0d0003;
        public static final int InputSingleLine=0x7f0d0004;
        public static final int NavBar=0x7f0d0005;
        public static final int NavDrawerText=0x7f0d0006;
        public static final int NavTitle=0x7f0d0007;
        public static final int RedditFloatingTheme=0x7f0d0008;
        public static final int RedditNoBarTheme=0x7f0d0009;
        public static final int RedditTheme=0x7f0d000A;
        public static final int SettingsCategory=0x7f0d000B;
        public static final int SettingsScreen=0x7f0d000C;
        public static final int SponsoredLabel=0x7f0d000D;
        public static final int TextButtonGold=0x7f0d000E;
        public static final int TextButtonLightgrey=0x7f0d000F;
        public static final int TextButtonOrangered=0x7f0d0010;
        public static final int TextButtonTeal=0x7f0d0011;
        public static final int TextLarge=0x7f0d0012;
        public static final int TextMedium=0x7f0d0013;
        public static final int TextMediumSmall=0x7f0d0016;
        public static final int TextMediumSmallTeal=0x7f0d0017;
        public static final int TextMediumTeal=0x7f0d0018;
        public static final int TextMediumTeal_Bold=0x7f0d0019;
        public static final int TextMedium_Bold=0x7f0d0014;
        public static final int TextMedium_LightTeal=0x7f0d0015;
        public static final int TextSmall=0x7f0d001A;
        public static final int TextSmallCaps=0x7f0d001B;
        public static final int TextSmallGrey=0x7f0d001C;
        public static final int TextSmallGreyCaps=0x7f0d001D;
        public static final int TextSmallTeal=0x7f0d001E;
        public static final int TextSmallWhite=0x7f0d001F;
        public static final int TextXLargeTeal=0x7f0d0020;
        public static final int TextXLargeWhite=0x7f0d0021;
        public static final int Theme_IAPTheme=0x7f0d0022;
        public static final int WalletFragmentDefaultButtonTextAppearance=0x7f0d0023;
        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance=0x7f0d0024;
        public static final int WalletFragmentDefaultDetailsTextAppearance=0x7f0d0025;
        public static final int WalletFragmentDefaultStyle=0x7f0d0026;
        public static final int popup=0x7f0d0027;
        public static final int popup_scroll=0x7f0d0028;
        public static final int popup_sm=0x7f0d0029;
        public static final int voteArrow=0x7f0d002A;
        public static final int voteArrowSmall=0x7f0d002D;
        public static final int voteArrowSmall_Down=0x7f0d002E;
        public static final int voteArrowSmall_Up=0x7f0d002F;
        public static final int voteArrow_Down=0x7f0d002B;
        public static final int voteArrow_Up=0x7f0d002C;
        public static final int voteCountSmall=0x7f0d0030;
    }
    public static final class layout {
        public static final int actionbar_sortmenu=0x7f030000;
        public static final int activity_calendar=0x7f030001;
        public static final int activity_iamalist_no_drawer=0x7f030002;
        public static final int activity_iamalist_with_drawer=0x7f030003;
        public static final int activity_licenses=0x7f030004;
        public static final int activity_privacy_rules=0x7f030005;
        public static final int activity_profile=0x7f030006;
        public static final int activity_qa2=0x7f030007;
        public static final int activity_reddit_login=0x7f030008;
        public static final int activity_single_container=0x7f030009;
        public static final int btn_grey=0x7f03000A;
        public static final int dialog_feedback=0x7f03000B;
        public static final int field_ask_a_question=0x7f03000C;
        public static final int fragment_calendar=0x7f03000D;
        public static final int fragment_iamalist=0x7f03000E;
        public static final int fragment_login=0x7f03000F;
        public static final int fragment_navigation_drawer=0x7f030010;
        public static final int fragment_profile_navdrawer=0x7f030011;
        public static final int fragment_qa2=0x7f030012;
        public static final int fragment_register=0x7f030013;
        public static final int fragment_upcoming=0x7f030014;
        public static final int grid_categories=0x7f030015;
        public static final int grid_item_category=0x7f030016;
        public static final int header_iama_detail=0x7f030017;
        public static final int header_navigation_drawer=0x7f030018;
        public static final int list_empty=0x7f030019;
        public static final int list_footer_recs_tips_switcher=0x7f03001A;
        public static final int list_footer_tips=0x7f03001B;
        public static final int list_item_comment=0x7f03001C;
        public static final int list_item_comment_original=0x7f03001D;
        public static final int list_item_iama=0x7f03001E;
        public static final int list_item_iama_detail=0x7f03001F;
        public static final int list_item_iama_featured=0x7f030020;
        public static final int list_item_loading=0x7f030021;
        public static final int list_item_more=0x7f030022;
        public static final int list_item_no_comments=0x7f030023;
        public static final int list_item_no_results=0x7f030024;
        public static final int list_item_recommendations=0x7f030025;
        public static final int list_item_sponsored=0x7f030026;
        public static final int list_item_upcoming_ama=0x7f030027;
        public static final int list_item_upcoming_header=0x7f030028;
        public static final int nav_item_category=0x7f030029;
        public static final int nav_item_frontpage=0x7f03002A;
        public static final int nav_item_profile=0x7f03002B;
        public static final int nav_item_upcoming=0x7f03002C;
        public static final int popup_info=0x7f03002D;
        public static final int popup_network=0x7f03002E;
        public static final int popup_posting_rules=0x7f03002F;
        public static final int popup_privacy=0x7f030030;
        public static final int popup_privacy2=0x7f030031;
        public static final int popup_privacy3=0x7f030032;
        public static final int popup_privacy4=0x7f030033;
        public static final int popup_rules=0x7f030034;
        public static final int popup_rules2=0x7f030035;
        public static final int popup_rules3=0x7f030036;
        public static final int popup_upgrade=0x7f030037;
        public static final int profile_buttons=0x7f030038;
        public static final int profile_for_drawer=0x7f030039;
        public static final int settings_app_version=0x7f03003A;
        public static final int settings_checkbox=0x7f03003B;
        public static final int settings_checkbox_preference=0x7f03003C;
        public static final int settings_preference_category=0x7f03003D;
        public static final int snoo_progress=0x7f03003E;
        public static final int sort_ama_menu=0x7f03003F;
        public static final int sort_comments_menu=0x7f030040;
        public static final int sponsored_loading_snoo=0x7f030041;
        public static final int unanswered_tabs=0x7f030042;
        public static final int vote_control=0x7f030043;
        public static final int vote_control_horizontal=0x7f030044;
    }
    public static final class bool {
        public static final int ga_anonymizeIp=0x7f070000;
        public static final int ga_autoActivityTracking=0x7f070001;
        public static final int ga_reportUncaughtExceptions=0x7f070002;
    }
    public static final class string {
        public static final int accept=0x7f0c0000;
        public static final int accept_terms=0x7f0c0001;
        public static final int accessibility_sort_menu_expand=0x7f0c0002;
        public static final int action_delete=0x7f0c0003;
        public static final int action_done=0x7f0c0004;
        public static final int action_edit=0x7f0c0005;
        public static final int action_refresh=0x7f0c0006;
        public static final int action_register=0x7f0c0007;
        public static final int action_report=0x7f0c0008;
        public static final int action_settings=0x7f0c0009;
        public static final int action_share=0x7f0c000A;
        public static final int action_show_sorts=0x7f0c000B;
        public static final int action_sign_in=0x7f0c000C;
        public static final int action_sign_in_short=0x7f0c000D;
        public static final int action_sign_out=0x7f0c000E;
        public static final int action_switch_user=0x7f0c000F;
        public static final int alert_btn_delete_positive=0x7f0c0010;
        public static final int alert_btn_report_downvote=0x7f0c0011;
        public static final int alert_btn_report_positive=0x7f0c0012;
        public static final int alert_btn_report_view_rules=0x7f0c0013;
        public static final int alert_btn_save=0x7f0c0014;
        public static final int alert_message_confirm_delete=0x7f0c0015;
        public static final int alert_message_report_content=0x7f0c0016;
        public static final int alert_title_edit_comment=0x7f0c0017;
        public static final int answered_qs_btn=0x7f0c0018;
        public static final int apache_license_2=0x7f0c0019;
        public static final int apache_license_files_intro=0x7f0c001A;
        public static final int app_copyright=0x7f0c001B;
        public static final int app_name=0x7f0c001C;
        public static final int app_version=0x7f0c001D;
        public static final int authenticator_label=0x7f0c001E;
        public static final int body_postingrules1=0x7f0c001F;
        public static final int body_postingrules2=0x7f0c0020;
        public static final int body_postingrules3=0x7f0c0021;
        public static final int body_postingrules4=0x7f0c0022;
        public static final int body_postingrules5=0x7f0c0023;
        public static final int body_privacyaccess1=0x7f0c0024;
        public static final int body_privacyaccess2=0x7f0c0025;
        public static final int body_privacydontaccess1=0x7f0c0026;
        public static final int body_privacydontaccess2=0x7f0c0027;
        public static final int body_privacydontaccess3=0x7f0c0028;
        public static final int body_privacydontaccess4=0x7f0c0029;
        public static final int body_privacydontaccess5=0x7f0c002A;
        public static final int body_privacydontaccess6=0x7f0c002B;
        public static final int body_privacydontaccess7=0x7f0c002C;
        public static final int body_privacydontaccess8=0x7f0c002D;
        public static final int body_privacydontshare1=0x7f0c002E;
        public static final int body_privacydontshare2=0x7f0c002F;
        public static final int body_privacydontshare3=0x7f0c0030;
        public static final int body_privacydontshare4=0x7f0c0031;
        public static final int body_privacydontshare5=0x7f0c0032;
        public static final int body_privacydontshare6=0x7f0c0033;
        public static final int body_privacyfull=0x7f0c0034;
        public static final int body_privacyshare1=0x7f0c0035;
        public static final int body_privacyshare2=0x7f0c0036;
        public static final int body_reddiquette1=0x7f0c0037;
        public static final int body_reddiquette10=0x7f0c0038;
        public static final int body_reddiquette2=0x7f0c0039;
        public static final int body_reddiquette3=0x7f0c003A;
        public static final int body_reddiquette4=0x7f0c003B;
        public static final int body_reddiquette5=0x7f0c003C;
        public static final int body_reddiquette6=0x7f0c003D;
        public static final int body_reddiquette7=0x7f0c003E;
        public static final int body_reddiquette8=0x7f0c003F;
        public static final int body_reddiquette9=0x7f0c0040;
        public static final int body_rules1=0x7f0c0041;
        public static final int body_rules2=0x7f0c0042;
        public static final int body_rules3=0x7f0c0043;
        public static final int body_rules4=0x7f0c0044;
        public static final int body_rules5=0x7f0c0045;
        public static final int button_label_feedback=0x7f0c0046;
        public static final int button_label_forced_upgrade=0x7f0c0047;
        public static final int button_label_getcreddits=0x7f0c0048;
        public static final int button_label_getgold=0x7f0c0049;
        public static final int button_label_more=0x7f0c004A;
        public static final int button_label_retry=0x7f0c004B;
        public static final int cancel=0x7f0c004C;
        public static final int captcha_hint=0x7f0c004D;
        public static final int category_header=0x7f0c004E;
        public static final int cd_button_commenting_rules=0x7f0c004F;
        public static final int com_crashlytics_CrashSubmissionAlwaysSendTitle=0x7f0c0050;
        public static final int com_crashlytics_CrashSubmissionCancelTitle=0x7f0c0051;
        public static final int com_crashlytics_CrashSubmissionPromptMessage=0x7f0c0052;
        public static final int com_crashlytics_CrashSubmissionPromptTitle=0x7f0c0053;
        public static final int com_crashlytics_CrashSubmissionSendTitle=0x7f0c0054;
        public static final int com_crashlytics_android_build_id=0x7f0c0055;
        public static final int com_solrimex_auth_android_RedditAuthActivity=0x7f0c0056;
        public static final int com_solrimex_iama_MainIAMAListActivity=0x7f0c0057;
        public static final int com_solrimex_iama_ProfileActivity=0x7f0c0058;
        public static final int com_solrimex_iama_QA2Activity=0x7f0c0059;
        public static final int com_solrimex_iama_SearchIAMAListActivity=0x7f0c005A;
        public static final int com_solrimex_iama_SettingsActivity=0x7f0c005B;
        public static final int comment_delete_failed=0x7f0c005C;
        public static final int comment_delete_successful=0x7f0c005D;
        public static final int common_android_wear_notification_needs_update_text=0x7f0c005E;
        public static final int common_android_wear_update_text=0x7f0c005F;
        public static final int common_android_wear_update_title=0x7f0c0060;
        public static final int common_google_play_services_enable_button=0x7f0c0061;
        public static final int common_google_play_services_enable_text=0x7f0c0062;
        public static final int common_google_play_services_enable_title=0x7f0c0063;
        public static final int common_google_play_services_error_notification_requested_by_msg=0x7f0c0064;
        public static final int common_google_play_services_install_button=0x7f0c0065;
        public static final int common_google_play_services_install_text_phone=0x7f0c0066;
        public static final int common_google_play_services_install_text_tablet=0x7f0c0067;
        public static final int common_google_play_services_install_title=0x7f0c0068;
        public static final int common_google_play_services_invalid_account_text=0x7f0c0069;
        public static final int common_google_play_services_invalid_account_title=0x7f0c006A;
        public static final int common_google_play_services_needs_enabling_title=0x7f0c006B;
        public static final int common_google_play_services_network_error_text=0x7f0c006C;
        public static final int common_google_play_services_network_error_title=0x7f0c006D;
        public static final int common_google_play_services_notification_needs_installation_title=0x7f0c006E;
        public static final int common_google_play_services_notification_needs_update_title=0x7f0c006F;
        public static final int common_google_play_services_notification_ticker=0x7f0c0070;
        public static final int common_google_play_services_unknown_issue=0x7f0c0071;
        public static final int common_google_play_services_unsupported_text=0x7f0c0072;
        public static final int common_google_play_services_unsupported_title=0x7f0c0073;
        public static final int common_google_play_services_update_button=0x7f0c0074;
        public static final int common_google_play_services_update_text=0x7f0c0075;
        public static final int common_google_play_services_update_title=0x7f0c0076;
        public static final int common_open_on_phone=0x7f0c0077;
        public static final int common_signin_button_text=0x7f0c0078;
        public static final int common_signin_button_text_long=0x7f0c0079;
        public static final int create_calendar_message=0x7f0c007A;
        public static final int create_calendar_title=0x7f0c007B;
        public static final int decline=0x7f0c007C;
        public static final int dialog_commentkarma=0x7f0c007D;
        public static final int dialog_confirm_send_feedback=0x7f0c007E;
        public static final int dialog_loading=0x7f0c007F;
        public static final int dialog_no_comments=0x7f0c0080;
        public static final int dialog_no_network=0x7f0c0081;
        public static final int dialog_no_results=0x7f0c0082;
        public static final int dialog_postkarma=0x7f0c0083;
        public static final int dialog_pullrefresh=0x7f0c0084;
        public static final int dialog_refreshing=0x7f0c0085;
        public static final int dialog_searchhint=0x7f0c0086;
        public static final int dialog_share=0x7f0c0087;
        public static final int error_commenting_failed=0x7f0c0088;
        public static final int error_field_required=0x7f0c0089;
        public static final int error_incorrect_password=0x7f0c008A;
        public static final int error_invalid_email=0x7f0c008B;
        public static final int error_network=0x7f0c008C;
        public static final int error_unable_to_get_captcha=0x7f0c008D;
        public static final int ga_action_ad_click=0x7f0c008E;
        public static final int ga_action_click_link=0x7f0c008F;
        public static final int ga_action_disable_logging=0x7f0c0090;
        public static final int ga_action_downvote=0x7f0c0091;
        public static final int ga_action_enable_logging=0x7f0c0092;
        public static final int ga_action_exclude=0x7f0c0093;
        public static final int ga_action_feedback=0x7f0c0094;
        public static final int ga_action_filter=0x7f0c0095;
        public static final int ga_action_impression=0x7f0c0096;
        public static final int ga_action_include=0x7f0c0097;
        public static final int ga_action_login=0x7f0c0098;
        public static final int ga_action_logout=0x7f0c0099;
        public static final int ga_action_more=0x7f0c009A;
        public static final int ga_action_notification_opened=0x7f0c009B;
        public static final int ga_action_notification_received=0x7f0c009C;
        public static final int ga_action_popular=0x7f0c009D;
        public static final int ga_action_rec_click=0x7f0c009E;
        public static final int ga_action_rec_imp=0x7f0c009F;
        public static final int ga_action_recent=0x7f0c00A0;
        public static final int ga_action_refresh_menu=0x7f0c00A1;
        public static final int ga_action_refresh_ptr=0x7f0c00A2;
        public static final int ga_action_search=0x7f0c00A3;
        public static final int ga_action_setting_disable=0x7f0c00A4;
        public static final int ga_action_setting_enable=0x7f0c00A5;
        public static final int ga_action_share=0x7f0c00A6;
        public static final int ga_action_signup=0x7f0c00A7;
        public static final int ga_action_sort_top=0x7f0c00A8;
        public static final int ga_action_undo_downvote=0x7f0c00A9;
        public static final int ga_action_undo_upvote=0x7f0c00AA;
        public static final int ga_action_upvote=0x7f0c00AB;
        public static final int ga_all=0x7f0c00AC;
        public static final int ga_category_ad=0x7f0c00AD;
        public static final int ga_category_comment=0x7f0c00AE;
        public static final int ga_category_explore=0x7f0c00AF;
        public static final int ga_category_listing=0x7f0c00B0;
        public static final int ga_category_login_register=0x7f0c00B1;
        public static final int ga_category_network=0x7f0c00B2;
        public static final int ga_category_notifications=0x7f0c00B3;
        public static final int ga_category_post=0x7f0c00B4;
        public static final int ga_category_profile=0x7f0c00B5;
        public static final int ga_category_settings=0x7f0c00B6;
        public static final int ga_label_attempt=0x7f0c00B7;
        public static final int ga_label_failure=0x7f0c00B8;
        public static final int ga_label_nsfw=0x7f0c00B9;
        public static final int ga_label_request_posts=0x7f0c00BA;
        public static final int ga_label_rising_ama_notification=0x7f0c00BB;
        public static final int ga_label_success=0x7f0c00BC;
        public static final int ga_label_upcoming_ama_notification=0x7f0c00BD;
        public static final int ga_timing_dns=0x7f0c00BE;
        public static final int ga_timing_reddit_api_call=0x7f0c00BF;
        public static final int ga_trackingId=0x7f0c00C0;
        public static final int ga_unknown=0x7f0c00C1;
        public static final int get_new_captcha=0x7f0c00C2;
        public static final int header_posting_rules=0x7f0c00C3;
        public static final int header_privacy1=0x7f0c00C4;
        public static final int header_privacy2=0x7f0c00C5;
        public static final int header_privacy3=0x7f0c00C6;
        public static final int header_privacy4=0x7f0c00C7;
        public static final int header_recommendations=0x7f0c00C8;
        public static final int header_reddiquette=0x7f0c00C9;
        public static final int header_reddit=0x7f0c00CA;
        public static final int header_rules=0x7f0c00CB;
        public static final int hello_world=0x7f0c00CC;
        public static final int hint_ask_a_question=0x7f0c00CD;
        public static final int info_privacyaccess1=0x7f0c00CE;
        public static final int info_privacyaccess2=0x7f0c00CF;
        public static final int info_privacydontaccess1=0x7f0c00D0;
        public static final int info_privacydontaccess2=0x7f0c00D1;
        public static final int info_privacydontaccess3=0x7f0c00D2;
        public static final int info_privacydontaccess4=0x7f0c00D3;
        public static final int info_privacydontaccess5=0x7f0c00D4;
        public static final int info_privacydontaccess6=0x7f0c00D5;
        public static final int info_privacydontaccess7=0x7f0c00D6;
        public static final int info_privacydontaccess8=0x7f0c00D7;
        public static final int info_privacydontshare1=0x7f0c00D8;
        public static final int info_privacydontshare2=0x7f0c00D9;
        public static final int info_privacydontshare3=0x7f0c00DA;
        public static final int info_privacydontshare4=0x7f0c00DB;
        public static final int info_privacydontshare5=0x7f0c00DC;
        public static final int info_privacydontshare6=0x7f0c00DD;
        public static final int info_privacyshare1=0x7f0c00DE;
        public static final int info_privacyshare2=0x7f0c00DF;
        public static final int info_rules1=0x7f0c00E0;
        public static final int info_rules2=0x7f0c00E1;
        public static final int info_rules3=0x7f0c00E2;
        public static final int info_rules4=0x7f0c00E3;
        public static final int info_rules5=0x7f0c00E4;
        public static final int label_active=0x7f0c00E5;
        public static final int label_creddits=0x7f0c00E6;
        public static final int label_feedback=0x7f0c00E7;
        public static final int label_karma=0x7f0c00E8;
        public static final int label_privacy=0x7f0c00E9;
        public static final int label_reddituser=0x7f0c00EA;
        public static final int label_rules=0x7f0c00EB;
        public static final int label_sponsored=0x7f0c00EC;
        public static final int label_terms=0x7f0c00ED;
        public static final int nav_frontpage=0x7f0c00EE;
        public static final int nav_profile_signed_in=0x7f0c00EF;
        public static final int nav_profile_signed_out=0x7f0c00F0;
        public static final int nav_upcoming=0x7f0c00F1;
        public static final int navigation_drawer_close=0x7f0c00F2;
        public static final int navigation_drawer_open=0x7f0c00F3;
        public static final int network_error=0x7f0c00F4;
        public static final int notification_title_rising_ama=0x7f0c00F5;
        public static final int notification_title_schedule_ama=0x7f0c00F6;
        public static final int notify_btn=0x7f0c00F7;
        public static final int pref_allow_tracking=0x7f0c00F8;
        public static final int pref_allow_tracking_details=0x7f0c00F9;
        public static final int pref_background_sync=0x7f0c00FA;
        public static final int pref_block_nsfw=0x7f0c00FB;
        public static final int pref_block_nsfw_details=0x7f0c00FC;
        public static final int pref_feedback_subject=0x7f0c00FD;
        public static final int pref_feedback_url=0x7f0c00FE;
        public static final int pref_general_title=0x7f0c00FF;
        public static final int pref_header_about=0x7f0c0100;
        public static final int pref_header_general=0x7f0c0101;
        public static final int pref_header_privacy=0x7f0c0102;
        public static final int pref_header_subreddit=0x7f0c0103;
        public static final int pref_log_out=0x7f0c0104;
        public static final int pref_privacy_title=0x7f0c0105;
        public static final int pref_show_nsfw=0x7f0c0106;
        public static final int pref_show_requests=0x7f0c0107;
        public static final int pref_subreddits_title=0x7f0c0108;
        public static final int pref_summary_feedback=0x7f0c0109;
        public static final int pref_summary_notify_rising=0x7f0c010A;
        public static final int pref_title_license=0x7f0c010B;
        public static final int pref_title_notify_rising=0x7f0c010C;
        public static final int pref_title_reddit_awesome=0x7f0c010D;
        public static final int pref_tracking=0x7f0c010E;
        public static final int privacy_url=0x7f0c010F;
        public static final int prompt_password=0x7f0c0110;
        public static final int prompt_register_email=0x7f0c0111;
        public static final int prompt_username=0x7f0c0112;
        public static final int recent_header=0x7f0c0113;
        public static final int reddiquette_url=0x7f0c0114;
        public static final int reddit_client_id=0x7f0c0115;
        public static final int reddit_client_redirect=0x7f0c0116;
        public static final int reddit_client_secret=0x7f0c0117;
        public static final int section_login=0x7f0c0118;
        public static final int section_register=0x7f0c0119;
        public static final int sort_label_best=0x7f0c011A;
        public static final int sort_label_digest=0x7f0c011B;
        public static final int sort_label_gilded=0x7f0c011C;
        public static final int sort_label_popular=0x7f0c011D;
        public static final int sort_label_recent=0x7f0c011E;
        public static final int sort_label_top=0x7f0c011F;
        public static final int store_picture_message=0x7f0c0120;
        public static final int store_picture_title=0x7f0c0121;
        public static final int subreddit_ama_title=0x7f0c0122;
        public static final int subreddit_casual_iama_title=0x7f0c0123;
        public static final int subreddit_i_live_in_title=0x7f0c0124;
        public static final int subreddit_music_title=0x7f0c0125;
        public static final int subreddit_science_title=0x7f0c0126;
        public static final int terms_url=0x7f0c0127;
        public static final int tip_ama=0x7f0c0128;
        public static final int tip_more_btn=0x7f0c0129;
        public static final int tip_swipe=0x7f0c012A;
        public static final int title_activity_iamalist=0x7f0c012B;
        public static final int title_activity_licenses=0x7f0c012C;
        public static final int title_activity_privacy=0x7f0c012D;
        public static final int title_activity_privacy_rules=0x7f0c012E;
        public static final int title_activity_profile=0x7f0c012F;
        public static final int title_activity_qa2=0x7f0c0130;
        public static final int title_activity_reddit_auth=0x7f0c0131;
        public static final int title_activity_reddit_login=0x7f0c0132;
        public static final int title_activity_rules=0x7f0c0133;
        public static final int title_activity_settings=0x7f0c0134;
        public static final int title_activity_upcoming=0x7f0c0135;
        public static final int title_ama_list=0x7f0c0136;
        public static final int title_category_fragment=0x7f0c0137;
        public static final int title_fragment_iama_search=0x7f0c0138;
        public static final int title_reddit=0x7f0c0139;
        public static final int toast_feedback_send_failed=0x7f0c013A;
        public static final int toast_feedback_sent=0x7f0c013B;
        public static final int toast_link_reported=0x7f0c013C;
        public static final int toast_login=0x7f0c013D;
        public static final int toast_network=0x7f0c013E;
        public static final int toast_network_comments=0x7f0c013F;
        public static final int toast_thanks_for_asking=0x7f0c0140;
        public static final int toast_user_sync_failed=0x7f0c0141;
        public static final int toast_votefail=0x7f0c0142;
        public static final int tryagain=0x7f0c0143;
        public static final int un_answered_qs_btn=0x7f0c0144;
        public static final int upcoming_header_today=0x7f0c0145;
        public static final int upcoming_header_tomorrow=0x7f0c0146;
        public static final int wallet_buy_button_place_holder=0x7f0c0147;
        public static final int zendesk_api_subdomain=0x7f0c0148;
        public static final int zendesk_description_hint=0x7f0c0149;
        public static final int zendesk_email_hint=0x7f0c014A;
        public static final int zendesk_subject_hint=0x7f0c014B;
        public static final int zendesk_tag=0x7f0c014C;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0A0000;
        public static final int activity_vertical_margin=0x7f0A0001;
        public static final int captcha_height=0x7f0A0002;
        public static final int captcha_width=0x7f0A0003;
        public static final int iama_category_icon_width=0x7f0A0004;
        public static final int iama_detail_image_height=0x7f0A0005;
        public static final int iama_detail_image_width=0x7f0A0006;
        public static final int iama_list_featured_image_height=0x7f0A0007;
        public static final int iama_list_featured_image_width=0x7f0A0008;
        public static final int iama_list_nonfeatured_size=0x7f0A0009;
        public static final int loading_snoo_height=0x7f0A000A;
        public static final int loading_snoo_width=0x7f0A000B;
        public static final int navigation_drawer_width=0x7f0A000C;
        public static final int setting_padding=0x7f0A000D;
        public static final int upcoming_floating_height=0x7f0A000E;
        public static final int upcoming_floating_width=0x7f0A000F;
        public static final int vote_button_width=0x7f0A0010;
    }
    public static final class id {
        public static final int accept_terms=0x7f09003C;
        public static final int accept_terms_checkbox=0x7f09003D;
        public static final int accept_terms_text=0x7f09003E;
        public static final int action_debug=0x7f0900B8;
        public static final int action_delete=0x7f0900B2;
        public static final int action_edit=0x7f0900B1;
        public static final int action_refresh=0x7f0900B5;
        public static final int action_report=0x7f0900B0;
        public static final int action_settings=0x7f0900AE;
        public static final int action_share=0x7f0900B9;
        public static final int action_sign_out=0x7f0900B7;
        public static final int action_switch_user=0x7f0900B6;
        public static final int ama_category=0x7f090041;
        public static final int answered_qs_btn=0x7f0900A9;
        public static final int apache_license_files=0x7f09001C;
        public static final int app_icon_settings=0x7f0900A1;
        public static final int best=0x7f0900A6;
        public static final int book_now=0x7f090010;
        public static final int bullet=0x7f090072;
        public static final int bullet2=0x7f090074;
        public static final int bullet3=0x7f090076;
        public static final int bullet4=0x7f090078;
        public static final int bullet5=0x7f09007A;
        public static final int bullet6=0x7f09008E;
        public static final int bullet7=0x7f090091;
        public static final int bullet8=0x7f090094;
        public static final int button_commenting_rules=0x7f090026;
        public static final int button_submit_question=0x7f090028;
        public static final int buyButton=0x7f09000A;
        public static final int buy_now=0x7f09000F;
        public static final int buy_with_google=0x7f09000E;
        public static final int captcha=0x7f090038;
        public static final int captcha_answer=0x7f09003B;
        public static final int captcha_image=0x7f090039;
        public static final int captcha_try_new=0x7f09003A;
        public static final int category_gridview=0x7f090040;
        public static final int category_icon=0x7f09006C;
        public static final int category_image=0x7f090065;
        public static final int category_name=0x7f090054;
        public static final int classic=0x7f090011;
        public static final int close_button=0x7f09006E;
        public static final int comment=0x7f090045;
        public static final int comment_icon=0x7f090046;
        public static final int comment_text=0x7f090047;
        public static final int comment_vote_control=0x7f09004B;
        public static final int comments_chooser=0x7f0900A8;
        public static final int container=0x7f090014;
        public static final int container_ask_question=0x7f090025;
        public static final int downvote=0x7f0900AD;
        public static final int drawer_layout=0x7f09001A;
        public static final int enjoy_text=0x7f090060;
        public static final int field_ask_question=0x7f090027;
        public static final int form=0x7f09001F;
        public static final int freshnessLabel=0x7f090050;
        public static final int full_privacy_popup=0x7f090096;
        public static final int gild_count=0x7f090049;
        public static final int grayscale=0x7f090012;
        public static final int header2=0x7f09007E;
        public static final int header3=0x7f090087;
        public static final int header4=0x7f090089;
        public static final int header5=0x7f09008B;
        public static final int header6=0x7f09008D;
        public static final int header7=0x7f090090;
        public static final int header8=0x7f090093;
        public static final int header_reddit=0x7f090031;
        public static final int header_text=0x7f090042;
        public static final int holo_dark=0x7f090005;
        public static final int holo_light=0x7f090006;
        public static final int hybrid=0x7f090004;
        public static final int iama_ad_switcher=0x7f090063;
        public static final int iama_creation_time=0x7f090056;
        public static final int iama_detail_container=0x7f090018;
        public static final int iama_icon=0x7f090053;
        public static final int iama_image=0x7f09004D;
        public static final int iama_list_container=0x7f090016;
        public static final int iama_list_item=0x7f09004C;
        public static final int iama_self_text=0x7f090057;
        public static final int iama_title_text=0x7f09004E;
        public static final int iama_vote_control=0x7f090052;
        public static final int imageView=0x7f090055;
        public static final int image_overlay=0x7f09004F;
        public static final int image_title=0x7f090020;
        public static final int info1=0x7f09007D;
        public static final int info2=0x7f09007F;
        public static final int info_button=0x7f090085;
        public static final int info_button2=0x7f090086;
        public static final int info_button3=0x7f090088;
        public static final int info_button4=0x7f09008A;
        public static final int info_button5=0x7f09008C;
        public static final int info_button6=0x7f09008F;
        public static final int info_button7=0x7f090092;
        public static final int info_button8=0x7f090095;
        public static final int infobar=0x7f090048;
        public static final int karma_from_comments=0x7f0900A0;
        public static final int karma_from_posts=0x7f09009F;
        public static final int karma_star=0x7f09009C;
        public static final int karma_text=0x7f09009E;
        public static final int karma_total=0x7f09009D;
        public static final int list_item_loading=0x7f090059;
        public static final int login_pager=0x7f09001E;
        public static final int logo=0x7f090017;
        public static final int match_parent=0x7f09000C;
        public static final int mega_container=0x7f090015;
        public static final int menu_search=0x7f0900B3;
        public static final int menu_share=0x7f0900AF;
        public static final int menu_show_sorts=0x7f0900B4;
        public static final int message=0x7f090043;
        public static final int monochrome=0x7f090013;
        public static final int more_container=0x7f09005A;
        public static final int more_text=0x7f09005B;
        public static final int nav_drawer_layout=0x7f09002E;
        public static final int navigation_drawer=0x7f09001B;
        public static final int no_results_text=0x7f09005E;
        public static final int none=0x7f090000;
        public static final int normal=0x7f090001;
        public static final int notify_compound=0x7f090066;
        public static final int notify_image=0x7f09006A;
        public static final int notify_text=0x7f09006B;
        public static final int num_comments=0x7f090058;
        public static final int pager=0x7f09001D;
        public static final int password=0x7f09002C;
        public static final int popup=0x7f09006D;
        public static final int popup_no_results=0x7f09005D;
        public static final int privacy_access1=0x7f09007C;
        public static final int privacy_button=0x7f090033;
        public static final int production=0x7f090007;
        public static final int profile_for_drawer=0x7f09002F;
        public static final int profile_image=0x7f090099;
        public static final int profile_karma=0x7f09009B;
        public static final int profile_username=0x7f09009A;
        public static final int progress=0x7f09002A;
        public static final int rec_text_left=0x7f090061;
        public static final int rec_text_right=0x7f090062;
        public static final int recent=0x7f0900A7;
        public static final int recommendations=0x7f09005F;
        public static final int reddiquette_button=0x7f090034;
        public static final int reddit_buttons=0x7f090032;
        public static final int refresh_btn=0x7f090070;
        public static final int register_email=0x7f090037;
        public static final int rule1=0x7f090071;
        public static final int rule2=0x7f090073;
        public static final int rule3=0x7f090075;
        public static final int rule4=0x7f090077;
        public static final int rule5=0x7f090079;
        public static final int sandbox=0x7f090008;
        public static final int satellite=0x7f090002;
        public static final int scroll=0x7f09007B;
        public static final int scrollView=0x7f09006F;
        public static final int selectionDetails=0x7f09000B;
        public static final int separator=0x7f090030;
        public static final int shadow=0x7f090019;
        public static final int share_feedback=0x7f090036;
        public static final int sign_in_button=0x7f09002D;
        public static final int sign_up_button=0x7f09003F;
        public static final int sort_hot=0x7f0900A3;
        public static final int sort_new=0x7f0900A4;
        public static final int sort_top=0x7f0900A5;
        public static final int sponsoredLabel=0x7f090064;
        public static final int store_btn=0x7f090098;
        public static final int strict_sandbox=0x7f090009;
        public static final int swipe_refresh_layout=0x7f090029;
        public static final int tabs_sort_menu=0x7f0900A2;
        public static final int terms_button=0x7f090035;
        public static final int terrain=0x7f090003;
        public static final int tickmark1=0x7f090081;
        public static final int tickmark2=0x7f090082;
        public static final int tickmark3=0x7f090083;
        public static final int tickmark4=0x7f090084;
        public static final int tickmarks=0x7f090080;
        public static final int time=0x7f09004A;
        public static final int timeLabel=0x7f090051;
        public static final int tips_footer=0x7f090044;
        public static final int un_answered_qs_btn=0x7f0900AA;
        public static final int upcoming_description=0x7f090068;
        public static final int upcoming_time=0x7f090069;
        public static final int upcoming_title=0x7f090067;
        public static final int upvote=0x7f0900AC;
        public static final int username=0x7f09002B;
        public static final int view_reddiquette10=0x7f090097;
        public static final int vote_count=0x7f0900AB;
        public static final int wait_indicator=0x7f09005C;
        public static final int wrap_content=0x7f09000D;
        public static final int zendesk_description=0x7f090022;
        public static final int zendesk_sender=0x7f090023;
        public static final int zendesk_subject=0x7f090021;
        public static final int zendesk_tags=0x7f090024;
    }
}
