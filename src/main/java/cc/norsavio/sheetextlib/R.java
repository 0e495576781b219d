package cc.norsavio.sheetextlib;

public final class R {

    /**
     * Resource IDs for strings this extension module reports on load, save, restore and upload
     * outcomes. Each value must equal the ID the packaged resource table assigns to that name, so
     * these numbers are not edited by hand.
     */
    public static final class string {
        public static final int file_damage_not = 2131820627;

        public static final int recycle_load_err = 2131820865;
        public static final int restore_data_fail = 2131820870;
        public static final int restore_data_success = 2131820871;
        public static final int save_data_fail = 2131820872;
        public static final int sheet_data_load_err = 2131820894;
        public static final int sheet_image_upload_fail = 2131820896;

        /**
         * The private constructor keeps this a pure holder of constants that is never instantiated.
         */
        private string() {
        }
    }
}
