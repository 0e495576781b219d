package cc.norsavio.markextlib;

public final class R {

    /**
     * Resource ids for the mark extension strings; values are fixed by resource generation and must
     * not be edited by hand.
     */
    public static final class string {
        public static final int file_damage_not = 2131820627;
        public static final int mark_data_load_err = 2131820681;
        public static final int mark_image_upload_fail = 2131820682;
        public static final int recycle_load_err = 2131820865;
        public static final int restore_data_fail = 2131820870;
        public static final int restore_data_success = 2131820871;
        public static final int save_data_fail = 2131820872;

        private string() {}
    }
}
