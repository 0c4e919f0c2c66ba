package rs.welveza.malina;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int black = 0x7f050021;
        public static int ic_launcher_background = 0x7f050036;
        public static int purple_200 = 0x7f05004d;
        public static int purple_500 = 0x7f05004e;
        public static int purple_700 = 0x7f05004f;
        public static int teal_200 = 0x7f05005c;
        public static int teal_700 = 0x7f05005d;
        public static int white = 0x7f050062;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 0x7f07005e;
        public static int ic_launcher_foreground = 0x7f07005f;
        public static int logo = 0x7f070060;
        public static int small_logo = 0x7f07006d;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_foreground = 0x7f0c0001;
        public static int ic_launcher_round = 0x7f0c0002;
    }

    public static final class string {
        private string() {}

        public static int admin_screen_subtitle = 0x7f0d001b;
        public static int admin_screen_title = 0x7f0d001c;
        public static int administrator = 0x7f0d001d;
        public static int app_name = 0x7f0d001f;
        public static int button_admin_screen_sync_first_shift = 0x7f0d0024;
        public static int button_admin_screen_sync_second_shift = 0x7f0d0025;
        public static int button_cancel = 0x7f0d0026;
        public static int button_ok = 0x7f0d0027;
        public static int button_order = 0x7f0d0028;
        public static int button_price_list = 0x7f0d0029;
        public static int button_printed_purchases_orders = 0x7f0d002a;
        public static int button_reports = 0x7f0d002b;
        public static int button_save = 0x7f0d002c;
        public static int button_settings_cancel = 0x7f0d002d;
        public static int button_settings_pair_printer = 0x7f0d002e;
        public static int button_settings_save = 0x7f0d002f;
        public static int button_settings_test_printer = 0x7f0d0030;
        public static int button_specification = 0x7f0d0031;
        public static int button_transport_documents = 0x7f0d0032;
        public static int cooperatives_screen_title = 0x7f0d003d;
        public static int error_message_01 = 0x7f0d0061;
        public static int error_message_02 = 0x7f0d0062;
        public static int home_screen_subtitle = 0x7f0d0064;
        public static int home_screen_title = 0x7f0d0065;
        public static int items_screen_subtitle_01 = 0x7f0d0068;
        public static int items_screen_subtitle_02 = 0x7f0d0069;
        public static int items_screen_subtitle_03 = 0x7f0d006a;
        public static int items_screen_title = 0x7f0d006b;
        public static int login = 0x7f0d006c;
        public static int orders_screen_title = 0x7f0d0072;
        public static int password = 0x7f0d0073;
        public static int pdf_buyer_location = 0x7f0d0074;
        public static int pdf_company_data_block = 0x7f0d0075;
        public static int pdf_legal = 0x7f0d0076;
        public static int pdf_order_address = 0x7f0d0077;
        public static int pdf_order_date = 0x7f0d0078;
        public static int pdf_order_jmbg = 0x7f0d0079;
        public static int pdf_order_rpg = 0x7f0d007a;
        public static int pdf_order_title = 0x7f0d007b;
        public static int permission_request_message = 0x7f0d007c;
        public static int permission_request_title = 0x7f0d007d;
        public static int price_list_screen_title = 0x7f0d007e;
        public static int quantity_screen_input_title = 0x7f0d007f;
        public static int quantity_screen_net_quantity_title = 0x7f0d0080;
        public static int quantity_screen_output_title = 0x7f0d0081;
        public static int quantity_screen_title = 0x7f0d0082;
        public static int quantity_screen_total_quantity_title = 0x7f0d0083;
        public static int report_orders_screen_title = 0x7f0d0086;
        public static int transport_screen_title = 0x7f0d009e;
        public static int username = 0x7f0d009f;
        public static int orders_item_search = 0x7f0d00a0;
        public static int all_items_search = 0x7f0d00a1;
        public static int gross_quantity = 0x7f0d00a2;
        public static int crate_in = 0x7f0d00a3;
        public static int select_crate = 0x7f0d00a4;
        public static int net_quantity = 0x7f0d00a5;
        public static int crate_out = 0x7f0d00a6;
        public static int button_back = 0x7f0d00a7;
        public static int quantity_invalid = 0x7f0d00a8;
        public static int print_option = 0x7f0d00a9;
        public static int turn_back_button = 0x7f0d00aa;
        public static int report_orders_dialog_title = 0x7f0d00ab;
        public static int report_orders_dialog_text1 = 0x7f0d00ac;
    }

    public static final class style {
        private style() {}

        public static int Theme_Malina = 0x7f0e010d;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f100000;
        public static int data_extraction_rules = 0x7f100001;
        public static int network_security_config = 0x7f100002;
    }
}
