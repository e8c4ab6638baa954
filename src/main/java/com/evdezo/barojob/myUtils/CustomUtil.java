/*
 * Static helpers for the app's screens. Most of them read the logged-in user in
 * MainApplication.mUser, which decides the menu entries, the login prompt, admin area matching and
 * which columns describe a user. checkIfFileDownload pairs the download table in DB_Handler with
 * the external download folder: it either opens a saved file in a viewer or starts a
 * DownloadFileTask. The remaining methods build contact, map and store intents or dialogs, and
 * turn pay inputs, address codes and numeric type codes into values or labels.
 */
package com.evdezo.barojob.myUtils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.LoginActivity;
import com.evdezo.barojob.asyncTask.DownloadFileTask;
import com.evdezo.barojob.db.DB_Handler;
import com.evdezo.barojob.model.CustomUser;
import com.evdezo.barojob.model.Menu;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;

public class CustomUtil {
    /**
     * Builds the side-menu entries for the current user; with no logged-in user only the three
     * common items appear, padded to four.
     */
    public static ArrayList<Menu> getMenuList()
    {
        ArrayList<Menu> mMenuList = new ArrayList<Menu>();

        // Menu order is owner items, then the admin item, then the map, the guide and the alarm settings.
        if(MainApplication.mUser != null && MainApplication.mUser.getUser_gb() == 1)
        {//내가 경영자일때

            addMenu(mMenuList, R.drawable.menu_icon_07, "매물등록");
            addMenu(mMenuList, R.drawable.menu_icon_08, "나의매물");
        }

        if(MainApplication.mUser != null && "Y".equals(MainApplication.mUser.getAdmin_fl()))
        {//내가 관리자일때
            addMenu(mMenuList, R.drawable.menu_icon_10, "회원관리");
        }

        addMenu(mMenuList, R.drawable.menu_icon_01, "지도");
        addMenu(mMenuList, R.drawable.menu_icon_02, "이용안내");
        addMenu(mMenuList, R.drawable.menu_icon_03, "알림설정");

        //2개로 나눠서 넣을 메뉴라서 오른쪽 메뉴가 비어있으면 추가
        if(mMenuList.size() % 2 > 0)
        {
            // Resource id 0 and an empty name mark the filler; e.g. an owner who is not an admin
            // gets five items plus this sixth one, while an admin who is not an owner gets four
            // and no filler.
            addMenu(mMenuList, 0, "");
        }

        return mMenuList;
    }

    public static void addMenu(ArrayList<Menu> mMenuList, int nResId, String strMenuNm)
    {
        Menu menu = new Menu();
        menu.setMenuId(nResId);
        menu.setName(strMenuNm);

        mMenuList.add(menu);
    }

    /**
     * Dashes are ignored on both sides, stripped from the argument in Java and from the stored
     * data1 column by the SQL REPLACE, so 12-34 also matches a stored 1234. Returns the
     * alphabetically first matching display name, or null when no phone row matches.
     */
    public static String getDisplayName(Context context, String strNumber)
    {
        String displayName = null;

        String where = "REPLACE(data1, '-', '') = ?";
        String[] whereArgs = new String[] { strNumber.replace("-", "") };

        String orderBy = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC";
        String[] projection = new String[] {
                ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER
        };

        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                , projection, where, whereArgs, orderBy);

        // Only the first row is read, and the cursor is closed on both paths before returning.
        if(cursor.moveToNext()) {
            displayName = cursor.getString(
                    cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            LogUtil.e("aa", "displayName=" + displayName + "&number=" + number);
            cursor.close();
            return displayName;
        }
        else
        {
            cursor.close();
            return null;
        }

    }

    /**
     * The DB maps a server path to the local file name it was saved under. With no row, the last
     * path segment is used as the name, and a clash with an existing file moves the download to
     * the first free name-i.ext. With a row, an existing file is opened with ACTION_VIEW and a
     * missing one is downloaded again under the recorded name.
     */
    public static void checkIfFileDownload(Context context, String strFilePath)
    {
        DB_Handler dbHandler =  new DB_Handler(context);
        dbHandler.open();
        String strFileNm = dbHandler.select_DownloadFileNm(strFilePath);


        //DB에 등록된 것이 없으면 파일을 받아야한다.(그러나 이미 받아져있을 수도 있다.)
        if(strFileNm == null)
        {//db 에 없을때
            // Backslashes become slashes so the last segment is found with either separator; e.g.
            // a\b\report.pdf gives report.pdf, and DownloadFileTask also gets this normalized
            // path.
            strFilePath = strFilePath.replace("\\", "/");
            strFileNm = strFilePath.substring(strFilePath.lastIndexOf("/")+1);

            String savePath = Environment.getExternalStorageDirectory().toString() + StaticValues.DOWNLOAD_PATH;
            File downFile = new File(savePath + strFileNm);
            if(downFile.exists())
            {
                // When the name has no dot or starts with one, no download starts in this branch.
                int nDotIndex = strFileNm.lastIndexOf(".");

                if(nDotIndex > 0) {
                    String strFixName = strFileNm.substring(0, nDotIndex);
                    String strExtName = strFileNm.substring(nDotIndex+1);
                    // Tries suffix 1, 2, ... until a name is free; e.g. with report.pdf and
                    // report-1.pdf present, the file is saved as report-2.pdf.
                    for(int i=1; ; i++)
                    {
                        String strFileName = strFixName + "-" + i + "." + strExtName;
                        LogUtil.e("aa", savePath + strFileName);
                        File checkFile = new File(savePath + strFileName);

                        if(!checkFile.exists()) {
                            DownloadFileTask downloadFileTask =
                                    new DownloadFileTask(context, strFilePath, strFileName);
                            downloadFileTask.execute();
                            break;
                        }
                    }
                }
            }
            else {
                DownloadFileTask downloadFileTask =
                        new DownloadFileTask(context, strFilePath, strFileNm);
                downloadFileTask.execute();
            }
        }
        else {//db에 있을 경우
            String strSaveFilePath = Environment.getExternalStorageDirectory().toString() + StaticValues.DOWNLOAD_PATH;
            File file = new File(strSaveFilePath + strFileNm);
            if(file.exists()) {
                int nLastDotIndex = strFileNm.lastIndexOf(".");
                // A name without a dot keeps its whole text and gets an empty extension for the
                // MIME lookup.
                String strFixName = nLastDotIndex >= 0 ? strFileNm.substring(0, nLastDotIndex) : strFileNm;
                String strExtName = nLastDotIndex >= 0 ? strFileNm.substring(nLastDotIndex+1) : "";

                Intent viewerIntent = new Intent(Intent.ACTION_VIEW);
                //인텐트 카테고리 기본(default)값으로 세팅
                viewerIntent.addCategory(Intent.CATEGORY_DEFAULT);

                Uri fileUri = Uri.fromFile(file);
                String mimeType = FileUtil.getFileMimeType(strExtName);


                //인텐트에 데이터 & 타입 세팅
                viewerIntent.setDataAndType(fileUri, mimeType);


                //현재 폰에 이 인텐트를 수행할 수 있는 앱이 있는지 여부 확인
                int nIntentTotalCount =
                        context.getPackageManager().queryIntentActivities(viewerIntent, PackageManager.GET_META_DATA).size();

                //매치되는 앱이 있을때 있다면 해당 인텐트를 사용하는 앱들이 존재한다는 의미
                if(nIntentTotalCount == 0) {
                    // startActivity is reached only when at least one activity resolves the
                    // intent, so an unhandled type shows this toast instead of throwing
                    // ActivityNotFoundException.
                    Toast.makeText(context,
                            strFileNm + "을 확인할 수 있는 앱이 설치되지 않았습니다.",
                            Toast.LENGTH_SHORT).show();
                }
                else {
                    context.startActivity(viewerIntent);
                }
            }
            else {
                DownloadFileTask downloadFileTask =
                new DownloadFileTask(context, strFilePath, strFileNm);
                downloadFileTask.execute();
            }
        }
    }

    /**
     * Uses the favourite_* columns when the favourite user id is neither 0 nor the logged-in
     * user's id, and the user's own columns otherwise. In both branches gb 1 selects store fields
     * and gb 2 personal ones; any other gb leaves name, phone, msg and img as CustomUser sets
     * them.
     */
    public static CustomUser getCustomUser(User user)
    {
        CustomUser customUser = new CustomUser();

        // With no logged-in user this test is false, so the own-columns branch is taken.
        if(MainApplication.mUser != null && user.getFavorite_user_id() != MainApplication.mUser.getId()
                    && user.getFavorite_user_id() != 0)
        {
            // A negative favourite id falls back to the row's own id.
            if (user.getFavorite_user_id() > 0)
            {
                customUser.id = user.getFavorite_user_id();
            }
            else
            {
                customUser.id = user.getId();
            }

            //내가 즐겨찾기한 사용자
            if(user.getFavorite_user_gb() == 1) {
                customUser.name = user.getFavorite_store_nm();
                customUser.phone = user.getFavorite_store_phone1();
                customUser.msg = user.getFavorite_store_msg();
                customUser.img = user.getFavorite_store_img();
            }
            else if(user.getFavorite_user_gb() == 2)
            {
                customUser.name = user.getFavorite_user_nm();
                customUser.phone = user.getFavorite_phone();
                customUser.msg = user.getFavorite_msg();
                customUser.img = user.getFavorite_profile_img();
            }
        }
        else {
            //지도에서 보여지기 위한 사용자
            if (user.getUser_id() != null)
            {
                // A non-null user_id must hold a decimal long, or Long.valueOf throws
                // NumberFormatException.
                customUser.id = Long.valueOf(user.getUser_id());
            }
            else
            {
                customUser.id = user.getId();
            }

            // A store is reached at its store phone, as a favourite store is above.
            if(user.getUser_gb() == 1) {
                customUser.name = user.getStore_nm();
                customUser.phone = user.getStore_phone();
                customUser.msg = user.getStore_msg();
                customUser.img = user.getStore_img();
            }
            else if(user.getUser_gb() == 2) {
                customUser.name = user.getUser_nm();
                customUser.phone = user.getPhone();
                customUser.msg = user.getMsg();
                customUser.img = user.getProfile_img();
            }
        }

        return customUser;
    }

    /**
     * Returns false at once when nobody is logged in. The dialog's login button starts
     * LoginActivity for result with GO_LOGIN, so the answer reaches the caller's onActivityResult.
     * The context must be an Activity for that cast.
     */
    public static boolean checkLogin(final Context context)
    {
        if(MainApplication.mUser == null)
        {//로그인하지 않았을때
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setMessage("로그인이 필요한 메뉴입니다.\n로그인 하시겠습니까?");
            builder.setNegativeButton("취소", null);

            builder.setPositiveButton("로그인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                    Intent intent = new Intent(context, LoginActivity.class);
                    ((Activity)context).startActivityForResult(intent, StaticValues.GO_LOGIN);
                }
            });

            builder.show();

            return false;
        }
        else
        {//로그인했을때
            return true;
        }
    }

    public static void goKaoKaoMapApp(final Context context, double Latitude, double Longitude)
    {
        if(isPackageInstalled("net.daum.android.map", context.getPackageManager())) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("daummaps://look?p=" + Latitude + "," + Longitude)));
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

            alertDialog.setMessage("카카오맵(다음지도 4.0)을 다운로드 하시겠습니까?");

            alertDialog.setNegativeButton(R.string.cancel, null);

            alertDialog.setPositiveButton("다운로드", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=net.daum.android.map"));
                    context.startActivity(intent);
                }
            });

            alertDialog.show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an uninstalled package, which becomes false;
     * the returned info is discarded.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hourly (시급) is days × hours × rate + bonus, daily (일급) is days × rate + bonus, and monthly
     * (월급) is the rate alone, ignoring the bonus. Any other label gives 0. E.g. 5 days, 8 hours,
     * rate 10000 and bonus 20000 at hourly give 420000.
     */
    public static int calTotalSalary(int nWorkDay, int nWorkTime, int nBonus, int nPay, String strPayType)
    {
        int nPayResult = 0;
        if(strPayType.equals("시급"))
        {
            nPayResult = (nWorkDay * nWorkTime * nPay) + nBonus;
        }
        else if(strPayType.equals("일급"))
        {
            nPayResult = (nWorkDay * nPay) + nBonus;
        }
        else if(strPayType.equals("월급"))
        {
            nPayResult = nPay;
        }

        return nPayResult;
    }

    /**
     * Eight zeros after the first two characters give 1, five zeros after the first five give 2,
     * and anything else gives 0. The level 1 test must come first because a level 1 code also ends
     * in five zeros. E.g. 1100000000 is level 1 and 1123000000 is level 2. A code needs at least
     * five characters or substring throws.
     */
    public static int getAddressLevel(String strAddressCode)
    {
        if(strAddressCode.substring(2).equals("00000000"))
        {//도
            return 1;
        }
        else if(strAddressCode.substring(5).equals("00000"))
        {//시
            return 2;
        }
        else
        {
            return 0;
        }
    }

    /**
     * A level 1 entry in the comma-separated admin list matches on the first two characters and a
     * level 2 entry on the first five; level 0 entries never match. E.g. 1100000000,2612000000
     * accepts 1123012345 through the first entry. Entries are not trimmed, so a space after a
     * comma shifts the compared positions.
     */
    public static boolean isMyAdminAddress(String strAddressCode)
    {
        if(MainApplication.mUser != null && MainApplication.mUser.getAdmin_address_code() != null
                && !MainApplication.mUser.getAdmin_address_code().equals(""))
        {
            // 우리 관리지역을 , = 컴마 기준으로 잘라본다
            String[] MyAddressCodes = MainApplication.mUser.getAdmin_address_code().split(",");
            for(int i = 0; i < MyAddressCodes.length; i++)
            {
                int nMyAdminLevel = CustomUtil.getAddressLevel(MyAddressCodes[i]);

                if(nMyAdminLevel == 1)
                {//도
                    if(MyAddressCodes[i].substring(0, 2).equals(strAddressCode.substring(0, 2)))
                    {
                        return true;
                    }
                }
                else if(nMyAdminLevel == 2)
                {//시
                    if(MyAddressCodes[i].substring(0, 5).equals(strAddressCode.substring(0, 5)))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Codes 1 to 4 map to labels; any other code gives an empty string.
     */
    public static String getReqGbText(int req_gb)
    {
        String strReqGb = "";
        if(req_gb == 1)
        {
            strReqGb = "개인";
        }
        else if(req_gb == 2)
        {
            strReqGb = "공인중개사";
        }
        else if(req_gb == 3)
        {
            strReqGb = "건설회사(분양/대행)";
        }
        else if(req_gb == 4)
        {
            strReqGb = "법인부동산";
        }

        return strReqGb;
    }

    /**
     * Codes 1 to 4 map to labels; any other code gives an empty string.
     */
    public static String getTransactionTypeText(int transaction_type)
    {
        String strResult = "";
        if(transaction_type == 1)
        {
            strResult = "매매";
        }
        else if(transaction_type == 2)
        {
            strResult = "전세";
        }
        else if(transaction_type == 3)
        {
            strResult = "월세";
        }
        else if(transaction_type == 4)
        {
            strResult = "단기임대";
        }

        return strResult;
    }
}
