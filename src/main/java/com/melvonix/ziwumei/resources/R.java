package com.melvonix.ziwumei.resources;

public final class R {
    public static final class string
    {
        public static final int app_name=0x7f060000+135;
        public static final int pay_order_failed=0x7f060000+136;
        public static final int pay_order_wx=0x7f060000+137;
        public static final  int pay_result_callback_msg_ok=0x7f060000+139;
        public static final  int pay_result_callback_msg_exit=0x7f060000+140;
        public static final  int pay_result_callback_msg=0x7f060000+141;
        public static final  int pay_result_tip=0x7f060000+138;

        //短信服务验证码的错误信息
        public static final  int smssdk_error_desc_server_busy=0x7f060000;
        public static final  int smssdk_error_desc_400=0x7f060000+1;
        public static final  int smssdk_error_desc_401=0x7f060000+2;
        public static final  int smssdk_error_desc_402=0x7f060000+3;
        public static final  int smssdk_error_desc_403=0x7f060000+4;
        public static final  int smssdk_error_desc_404=0x7f060000+5;
        public static final  int smssdk_error_desc_405=0x7f060000+6;
        public static final  int smssdk_error_desc_406=0x7f060000+7;
        public static final  int smssdk_error_desc_407=0x7f060000+8;
        public static final  int smssdk_error_desc_408=0x7f060000+9;
        public static final  int smssdk_error_desc_418=0x7f060000+10;
        public static final  int smssdk_error_desc_419=0x7f060000+11;
        public static final  int smssdk_error_desc_420=0x7f060000+12;
        public static final  int smssdk_error_desc_450=0x7f060000+13;
        public static final  int smssdk_error_desc_451=0x7f060000+14;
        public static final  int smssdk_error_desc_452=0x7f060000+15;
        public static final  int smssdk_error_desc_453=0x7f060000+16;
        public static final  int smssdk_error_desc_454=0x7f060000+17;
        public static final  int smssdk_error_desc_455=0x7f060000+18;
        public static final  int smssdk_error_desc_456=0x7f060000+19;
        public static final  int smssdk_error_desc_457=0x7f060000+20;
        public static final  int smssdk_error_desc_458=0x7f060000+21;
        public static final  int smssdk_error_desc_459=0x7f060000+22;
        public static final  int smssdk_error_desc_460=0x7f060000+23;
        public static final  int smssdk_error_desc_461=0x7f060000+24;
        public static final  int smssdk_error_desc_462=0x7f060000+25;
        public static final  int smssdk_error_desc_463=0x7f060000+26;
        public static final  int smssdk_error_desc_464=0x7f060000+27;
        public static final  int smssdk_error_desc_465=0x7f060000+28;
        public static final  int smssdk_error_desc_466=0x7f060000+29;
        public static final  int smssdk_error_desc_467=0x7f060000+30;
        public static final  int smssdk_error_desc_468=0x7f060000+31;
        public static final  int smssdk_error_desc_469=0x7f060000+32;
        public static final  int smssdk_error_desc_470=0x7f060000+33;
        public static final  int smssdk_error_desc_471=0x7f060000+34;
        public static final  int smssdk_error_desc_472=0x7f060000+35;
        public static final  int smssdk_error_desc_473=0x7f060000+36;
        public static final  int smssdk_error_desc_474=0x7f060000+37;
        public static final  int smssdk_error_desc_475=0x7f060000+38;
        public static final  int smssdk_error_desc_476=0x7f060000+39;
        public static final  int smssdk_error_desc_477=0x7f060000+40;
        public static final  int smssdk_error_desc_478=0x7f060000+41;
        public static final  int smssdk_error_desc_481=0x7f060000+42;
        public static final  int smssdk_error_desc_482=0x7f060000+43;
        public static final  int smssdk_error_desc_483=0x7f060000+44;
        public static final  int smssdk_error_desc_500=0x7f060000+45;
        public static final  int smssdk_error_desc_501=0x7f060000+46;
        public static final  int smssdk_error_desc_502=0x7f060000+47;
        public static final  int smssdk_error_desc_503=0x7f060000+48;
        public static final  int smssdk_error_desc_504=0x7f060000+49;
        public static final  int smssdk_error_desc_505=0x7f060000+50;
        public static final  int smssdk_error_desc_506=0x7f060000+51;
        public static final  int smssdk_error_desc_507=0x7f060000+52;
        public static final  int smssdk_error_desc_508=0x7f060000+53;
        public static final  int smssdk_error_desc_510=0x7f060000+54;
        public static final  int smssdk_error_desc_511=0x7f060000+55;
        public static final  int smssdk_error_desc_600=0x7f060000+56;
        public static final  int smssdk_error_desc_601=0x7f060000+57;
        public static final  int smssdk_error_desc_602=0x7f060000+58;
        public static final  int smssdk_error_desc_603=0x7f060000+59;
        public static final  int smssdk_error_desc_604=0x7f060000+60;
        public static final  int smssdk_error_desc_605=0x7f060000+61;
        public static final  int smssdk_error_desc_606=0x7f060000+62;
        public static final  int smssdk_error_desc_607=0x7f060000+63;
        public static final  int smssdk_error_desc_608=0x7f060000+64;
        public static final  int smssdk_error_desc_609=0x7f060000+65;
        public static final  int smssdk_error_desc_610=0x7f060000+66;
        public static final  int smssdk_error_desc_611=0x7f060000+67;

        public static final  int smssdk_error_detail_400=0x7f060000+68;
        public static final  int smssdk_error_detail_401=0x7f060000+69;
        public static final  int smssdk_error_detail_402=0x7f060000+70;
        public static final  int smssdk_error_detail_403=0x7f060000+71;
        public static final  int smssdk_error_detail_404=0x7f060000+72;
        public static final  int smssdk_error_detail_405=0x7f060000+73;
        public static final  int smssdk_error_detail_406=0x7f060000+74;
        public static final  int smssdk_error_detail_407=0x7f060000+75;
        public static final  int smssdk_error_detail_408=0x7f060000+76;
        public static final  int smssdk_error_detail_418=0x7f060000+77;
        public static final  int smssdk_error_detail_419=0x7f060000+78;
        public static final  int smssdk_error_detail_420=0x7f060000+79;
        public static final  int smssdk_error_detail_450=0x7f060000+80;
        public static final  int smssdk_error_detail_451=0x7f060000+81;
        public static final  int smssdk_error_detail_452=0x7f060000+82;
        public static final  int smssdk_error_detail_453=0x7f060000+83;
        public static final  int smssdk_error_detail_454=0x7f060000+84;
        public static final  int smssdk_error_detail_455=0x7f060000+85;
        public static final  int smssdk_error_detail_456=0x7f060000+86;
        public static final  int smssdk_error_detail_457=0x7f060000+87;
        public static final  int smssdk_error_detail_458=0x7f060000+88;
        public static final  int smssdk_error_detail_459=0x7f060000+89;
        public static final  int smssdk_error_detail_460=0x7f060000+90;
        public static final  int smssdk_error_detail_461=0x7f060000+91;
        public static final  int smssdk_error_detail_462=0x7f060000+92;
        public static final  int smssdk_error_detail_463=0x7f060000+93;
        public static final  int smssdk_error_detail_464=0x7f060000+94;
        public static final  int smssdk_error_detail_465=0x7f060000+95;
        public static final  int smssdk_error_detail_466=0x7f060000+96;
        public static final  int smssdk_error_detail_467=0x7f060000+97;
        public static final  int smssdk_error_detail_468=0x7f060000+98;
        public static final  int smssdk_error_detail_469=0x7f060000+99;
        public static final  int smssdk_error_detail_470=0x7f060000+100;
        public static final  int smssdk_error_detail_471=0x7f060000+101;
        public static final  int smssdk_error_detail_472=0x7f060000+102;
        public static final  int smssdk_error_detail_473=0x7f060000+103;
        public static final  int smssdk_error_detail_474=0x7f060000+104;
        public static final  int smssdk_error_detail_475=0x7f060000+105;
        public static final  int smssdk_error_detail_476=0x7f060000+106;
        public static final  int smssdk_error_detail_477=0x7f060000+107;
        public static final  int smssdk_error_detail_478=0x7f060000+108;
        public static final  int smssdk_error_detail_481=0x7f060000+109;
        public static final  int smssdk_error_detail_482=0x7f060000+110;
        public static final  int smssdk_error_detail_483=0x7f060000+111;
        public static final  int smssdk_error_detail_500=0x7f060000+112;
        public static final  int smssdk_error_detail_501=0x7f060000+113;
        public static final  int smssdk_error_detail_502=0x7f060000+114;
        public static final  int smssdk_error_detail_503=0x7f060000+115;
        public static final  int smssdk_error_detail_504=0x7f060000+116;
        public static final  int smssdk_error_detail_505=0x7f060000+117;
        public static final  int smssdk_error_detail_506=0x7f060000+118;
        public static final  int smssdk_error_detail_507=0x7f060000+119;
        public static final  int smssdk_error_detail_508=0x7f060000+120;
        public static final  int smssdk_error_detail_510=0x7f060000+121;
        public static final  int smssdk_error_detail_511=0x7f060000+122;
        public static final  int smssdk_error_detail_600=0x7f060000+123;
        public static final  int smssdk_error_detail_601=0x7f060000+124;
        public static final  int smssdk_error_detail_602=0x7f060000+125;
        public static final  int smssdk_error_detail_603=0x7f060000+126;
        public static final  int smssdk_error_detail_604=0x7f060000+127;
        public static final  int smssdk_error_detail_605=0x7f060000+128;
        public static final  int smssdk_error_detail_606=0x7f060000+129;
        public static final  int smssdk_error_detail_607=0x7f060000+130;
        public static final  int smssdk_error_detail_608=0x7f060000+131;
        public static final  int smssdk_error_detail_609=0x7f060000+132;
        public static final  int smssdk_error_detail_610=0x7f060000+133;
        public static final  int smssdk_error_detail_611=0x7f060000+134;

    }

    public static final class drawable
    {
        public static final int app_icon=0x7f020000;
    }
    public static final class array
    {
        public static final int smssdk_country_group_a=0x7f050000;
        public static final int smssdk_country_group_b =0x7f050000+1;
        public static final int smssdk_country_group_c =0x7f050000+2;
        public static final int smssdk_country_group_d =0x7f050000+3;
        public static final int smssdk_country_group_e =0x7f050000+4;
        public static final int smssdk_country_group_f =0x7f050000+5;
        public static final int smssdk_country_group_g =0x7f050000+6;
        public static final int smssdk_country_group_h =0x7f050000+7;
        public static final int smssdk_country_group_i =0x7f050000+8;
        public static final int smssdk_country_group_j =0x7f050000+9;
        public static final int smssdk_country_group_k =0x7f050000+10;
        public static final int smssdk_country_group_l =0x7f050000+11;
        public static final int smssdk_country_group_m =0x7f050000+12;
        public static final int smssdk_country_group_n =0x7f050000+13;
        public static final int smssdk_country_group_o =0x7f050000+14;
        public static final int smssdk_country_group_p =0x7f050000+15;
        public static final int smssdk_country_group_q =0x7f050000+16;
        public static final int smssdk_country_group_r =0x7f050000+17;
        public static final int smssdk_country_group_s =0x7f050000+18;
        public static final int smssdk_country_group_t =0x7f050000+19;
        public static final int smssdk_country_group_u =0x7f050000+20;
        public static final int smssdk_country_group_v =0x7f050000+21;
        public static final int smssdk_country_group_w =0x7f050000+22;
        public static final int smssdk_country_group_x =0x7f050000+23;
        public static final int smssdk_country_group_y =0x7f050000+24;
        public static final int smssdk_country_group_z =0x7f050000+25;
    }
    public static final class color
    {
        public static final int navpage=0x7f040000;
    }
    public static final class attr
    {

    }

    public static final class style
    {
       public static final int smssdk_DialogStyle=0x7f070000;
       public static final int UnityThemeSelector=0x7f070000+1;
       public static final int NavPage=0x7f070000+2;
    }

    public static final class layout
    {
        public static final int pay_result=0x7f030000;
    }
}
