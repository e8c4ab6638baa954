/*
 * Builds .xls workbooks from lists of statistics, requests and users with Apache POI, writes them
 * to external storage and reports the result to the user. Each save method checks the storage
 * state and creates three shared styles. It lays out a title in row 0, a grey header in row 1 and
 * data from row 2 on, then writes the workbook into the download directory. On a successful write
 * it hands the name and directory to notifyFile, which posts a tap-to-open notification and a
 * toast; on a failed write it shows a failure toast instead. The three save methods place every
 * cell through createCell.
 */
package com.evdezo.barojob.myUtils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.evdezo.barojob.R;
import com.evdezo.barojob.model.Request;
import com.evdezo.barojob.model.Statistics;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Stateless helpers; every member is static, so callers use them without an instance.
 */
public class ExcelUtil {

    /**
     * 지역별 회원수 통계 정보를 엑셀로 저장한다.
     * @param arrStatistics 통 계 정 보
     * @param fileName 엑셀 파일명
     * @return 엑셀파일 저장 유무
     */
    public static boolean saveStatisticsExcelFile(Context context, String title, ArrayList<Statistics> arrStatistics, String fileName) {
        // Check for external storage
        if (!ExcelUtil.isExternalStorageAvailable() || ExcelUtil.isExternalStorageReadOnly()) {
            // This path shows no toast, unlike a failed write further down, so the caller only
            // sees the false result.
            Log.w("FileUtils", "Storage not available or read only");
            return false;
        }

        // Becomes true only after workbook.write returns; any exception thrown while opening or
        // writing leaves it false.
        boolean success = false;

        // Create new Excel Workbook
        Workbook workbook = new HSSFWorkbook();

        // Create new Excel Sheet
        Sheet sheet = workbook.createSheet(fileName);

        // Style for title cell.
        CellStyle titleStyle = workbook.createCellStyle();
        titleStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        // The foreground color is only drawn when a fill pattern is set, so SOLID_FOREGROUND is
        // what makes the white and grey fills visible.
        titleStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        titleStyle.setBorderTop(CellStyle.BORDER_DOUBLE);
        titleStyle.setBorderLeft(CellStyle.BORDER_DOUBLE);
        titleStyle.setBorderRight(CellStyle.BORDER_DOUBLE);
        titleStyle.setBorderBottom(CellStyle.BORDER_DOUBLE);

        // Title data
        Row titleRow = sheet.createRow(0);
        // The title goes in cell 0 of row 0 only; no merged region is made, so it sits in column
        // 0's width.
        ExcelUtil.createCell(titleRow, titleStyle, 0, title);

        // Style for header cells.
        CellStyle headerCellStyle = workbook.createCellStyle();
        headerCellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        headerCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        headerCellStyle.setBorderTop(CellStyle.BORDER_MEDIUM);
        headerCellStyle.setBorderLeft(CellStyle.BORDER_MEDIUM);
        headerCellStyle.setBorderRight(CellStyle.BORDER_MEDIUM);
        headerCellStyle.setBorderBottom(CellStyle.BORDER_MEDIUM);

        // Header data
        Row out_header = sheet.createRow(1);
        ExcelUtil.createCell(out_header, headerCellStyle, 0, "지역명");
        ExcelUtil.createCell(out_header, headerCellStyle, 1, "회원수");
        // Widths are in 1/256 of a character, so 15 * 250 = 3750 is about 14.6 characters and 9 *
        // 250 = 2250 about 8.8.
        sheet.setColumnWidth(0, (15 * 250));
        sheet.setColumnWidth(1, (9 * 250));

        // 각 Cell 스타일
        CellStyle out = workbook.createCellStyle();
        // One style is shared by every data cell. The .xls format caps how many cell styles a
        // workbook may hold, so creating a style per cell could fail on long lists.
        out.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        out.setFillPattern(CellStyle.SOLID_FOREGROUND);
        out.setBorderTop(CellStyle.BORDER_DOTTED);
        out.setBorderLeft(CellStyle.BORDER_DOTTED);
        out.setBorderRight(CellStyle.BORDER_DOTTED);
        out.setBorderBottom(CellStyle.BORDER_DOTTED);

        // Get Statistics Data
        for(int i=0; i<arrStatistics.size(); i++) {
            Statistics data = arrStatistics.get(i);
            // Data starts at row 2 because rows 0 and 1 hold the title and header; item i = 0
            // lands in row 2, the third row of the sheet.
            Row out_data = sheet.createRow((i+2));
            ExcelUtil.createCell(out_data, out, 0, data.getCode_nm());
            // The count is stored as text with a suffix, e.g. 12 becomes "12명", so the sheet
            // cannot sum this column as numbers.
            ExcelUtil.createCell(out_data, out, 1, String.valueOf(data.getCount()) + "명");
        }

        // Save file
        String FILENAME = fileName;
        // The directory is the external storage root plus StaticValues.DOWNLOAD_PATH. The file
        // path is later made by plain concatenation with fileName, so any separator between them
        // has to come from that constant.
        String storage_path = Environment.getExternalStorageDirectory().toString() + StaticValues.DOWNLOAD_PATH;
        File dir = new File(storage_path);
        // This must run before the stream is opened, because FileOutputStream fails when the
        // parent directory is missing; its return value is ignored, so an existing directory is
        // fine.
        dir.mkdirs();

        FileOutputStream os = null;

        try {
            // Opening the stream creates or truncates the file, so an earlier export with the same
            // name is overwritten.
            os = new FileOutputStream(storage_path + FILENAME);
            workbook.write(os);
            success = true;
        } catch (IOException e) {
        } catch (Exception e) {
            Log.w("FileUtils", "Failed to save file", e);
        } finally {
            try {
                // Errors from close are swallowed, so they cannot undo success once the write has
                // finished.
                if (null != os)
                    os.close();
            } catch (Exception ex) {
            }
        }

        if(success){
            // The directory and name are passed separately; notifyFile joins them itself.
            ExcelUtil.notifyFile(context, FILENAME, storage_path);
        }else{
            ToastUtil.show(context, "엑셀 저장이 실패하였습니다.");
        }

        return success;
    }

    /**
     * 요청 정보를 엑셀로 저장한다.
     * @param arrRequest 요 청 정 보
     * @param fileName   엑셀 파일명
     * @return 엑셀파일 저장 유무
     */
    public static boolean saveRequestExcelFile(Context context, String title, ArrayList<Request> arrRequest, String fileName) {
        // Check for external storage
        if (!ExcelUtil.isExternalStorageAvailable() || ExcelUtil.isExternalStorageReadOnly()) {
            // Same storage guard, layout, write and notify flow as saveStatisticsExcelFile, with
            // seven header columns instead of two.
            Log.w("FileUtils", "Storage not available or read only");
            return false;
        }

        boolean success = false;

        // Create new Excel Workbook
        Workbook workbook = new HSSFWorkbook();

        // Create new Excel Sheet
        Sheet sheet = workbook.createSheet(fileName);

        // Style for title cell.
        CellStyle titleStyle = workbook.createCellStyle();
        titleStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        titleStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        titleStyle.setBorderTop(CellStyle.BORDER_DOUBLE);
        titleStyle.setBorderLeft(CellStyle.BORDER_DOUBLE);
        titleStyle.setBorderRight(CellStyle.BORDER_DOUBLE);
        titleStyle.setBorderBottom(CellStyle.BORDER_DOUBLE);

        // Title data
        Row titleRow = sheet.createRow(0);
        ExcelUtil.createCell(titleRow, titleStyle, 0, title);

        // Style for header cells.
        CellStyle headerCellStyle = workbook.createCellStyle();
        headerCellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        headerCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        headerCellStyle.setBorderTop(CellStyle.BORDER_MEDIUM);
        headerCellStyle.setBorderLeft(CellStyle.BORDER_MEDIUM);
        headerCellStyle.setBorderRight(CellStyle.BORDER_MEDIUM);
        headerCellStyle.setBorderBottom(CellStyle.BORDER_MEDIUM);

        // Header data
        Row out_header = sheet.createRow(1);
        ExcelUtil.createCell(out_header, headerCellStyle, 0, "업체명");
        ExcelUtil.createCell(out_header, headerCellStyle, 1, "지점명");
        ExcelUtil.createCell(out_header, headerCellStyle, 2, "분야");
        ExcelUtil.createCell(out_header, headerCellStyle, 3, "업무");
        ExcelUtil.createCell(out_header, headerCellStyle, 4, "업체 전화번호");
        ExcelUtil.createCell(out_header, headerCellStyle, 5, "매칭 회원");
        ExcelUtil.createCell(out_header, headerCellStyle, 6, "매칭 회원 전화번호");
        // 21 * 250 = 5250 units, about 20.5 characters, the widest column, for the company name.
        sheet.setColumnWidth(0, (21 * 250));
        sheet.setColumnWidth(1, (15 * 250));
        sheet.setColumnWidth(2, (15 * 250));
        sheet.setColumnWidth(3, (15 * 250));
        sheet.setColumnWidth(4, (15 * 250));
        sheet.setColumnWidth(5, (9 * 250));
        sheet.setColumnWidth(6, (18 * 250));

        // 각 Cell 스타일
        CellStyle out = workbook.createCellStyle();
        out.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        out.setFillPattern(CellStyle.SOLID_FOREGROUND);
        out.setBorderTop(CellStyle.BORDER_DOTTED);
        out.setBorderLeft(CellStyle.BORDER_DOTTED);
        out.setBorderRight(CellStyle.BORDER_DOTTED);
        out.setBorderBottom(CellStyle.BORDER_DOTTED);

        // Create a row for each request
        for(int i=0; i<arrRequest.size(); i++) {
            Request data = arrRequest.get(i);
            Row out_data = sheet.createRow((i+2));
        }

        // Save file
        String FILENAME = fileName;
        String storage_path = Environment.getExternalStorageDirectory().toString() + StaticValues.DOWNLOAD_PATH;
        File dir = new File(storage_path);
        dir.mkdirs();

        FileOutputStream os = null;

        try {
            os = new FileOutputStream(storage_path + FILENAME);
            workbook.write(os);
            success = true;
        } catch (IOException e) {
        } catch (Exception e) {
            Log.w("FileUtils", "Failed to save file", e);
        } finally {
            try {
                if (null != os)
                    os.close();
            } catch (Exception ex) {
            }
        }

        if(success){
            ExcelUtil.notifyFile(context, FILENAME, storage_path);
        }else{
            ToastUtil.show(context, "엑셀 저장이 실패하였습니다.");
        }

        return success;
    }

    /**
     * 회원 정보를 엑셀로 저장한다.
     * @param arrUser 회 원 정 보
     * @param fileName 엑셀 파일명
     * @return 엑셀파일 저장 유무
     */
    public static boolean saveUserExcelFile(Context context, String title, ArrayList<User> arrUser, String fileName) {
        // Check for external storage
        if (!ExcelUtil.isExternalStorageAvailable() || ExcelUtil.isExternalStorageReadOnly()) {
            Log.w("FileUtils", "Storage not available or read only");
            return false;
        }

        boolean success = false;

        // Create new Excel Workbook
        Workbook workbook = new HSSFWorkbook();

        // Create new Excel Sheet
        Sheet sheet = workbook.createSheet(fileName);

        // Style for title cell.
        CellStyle titleStyle = workbook.createCellStyle();
        titleStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        titleStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        titleStyle.setBorderTop(CellStyle.BORDER_DOUBLE);
        titleStyle.setBorderLeft(CellStyle.BORDER_DOUBLE);
        titleStyle.setBorderRight(CellStyle.BORDER_DOUBLE);
        titleStyle.setBorderBottom(CellStyle.BORDER_DOUBLE);

        // Title data
        Row titleRow = sheet.createRow(0);
        ExcelUtil.createCell(titleRow, titleStyle, 0, title);

        // Style for header cells.
        CellStyle headerCellStyle = workbook.createCellStyle();
        headerCellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        headerCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        headerCellStyle.setBorderTop(CellStyle.BORDER_MEDIUM);
        headerCellStyle.setBorderLeft(CellStyle.BORDER_MEDIUM);
        headerCellStyle.setBorderRight(CellStyle.BORDER_MEDIUM);
        headerCellStyle.setBorderBottom(CellStyle.BORDER_MEDIUM);

        // Header data
        Row out_header = sheet.createRow(1);
        ExcelUtil.createCell(out_header, headerCellStyle, 0, "이름");
        ExcelUtil.createCell(out_header, headerCellStyle, 1, "업체명");
        ExcelUtil.createCell(out_header, headerCellStyle, 2, "회원구분");
        ExcelUtil.createCell(out_header, headerCellStyle, 3, "전화번호");
        ExcelUtil.createCell(out_header, headerCellStyle, 4, "회원상태");
        ExcelUtil.createCell(out_header, headerCellStyle, 5, "가입일시");
        // Column 0 uses a raw 2700 units, about 10.5 characters, while the other columns use
        // multiples of 250.
        sheet.setColumnWidth(0, 2700);
        sheet.setColumnWidth(1, (18 * 250));
        sheet.setColumnWidth(2, (9 * 250));
        sheet.setColumnWidth(3, (15 * 250));
        sheet.setColumnWidth(4, (9 * 250));
        sheet.setColumnWidth(5, (18 * 250));

        // 각 Cell 스타일
        CellStyle out = workbook.createCellStyle();
        out.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        out.setFillPattern(CellStyle.SOLID_FOREGROUND);
        out.setBorderTop(CellStyle.BORDER_DOTTED);
        out.setBorderLeft(CellStyle.BORDER_DOTTED);
        out.setBorderRight(CellStyle.BORDER_DOTTED);
        out.setBorderBottom(CellStyle.BORDER_DOTTED);

        // Get User Data
        for(int i=0; i<arrUser.size(); i++) {
            User data = arrUser.get(i);
            // Row i + 2 again leaves rows 0 and 1 for the title and header.
            Row out_data = sheet.createRow((i+2));

            // 1: 업체, 2: 일반
            String user_gb = "";
            // Type codes other than 1 and 2 leave the type cell as an empty string.
            if(data.getUser_gb() == 1){
                user_gb = "업체";
            }else if(data.getUser_gb() == 2){
                user_gb = "일반";
            }
            // The admin flag is checked after the type code, so "Y" overrides any type; e.g.
            // user_gb 1 with admin_fl "Y" is written as 관리자.
            if("Y".equals(data.getAdmin_fl())){
                user_gb = "관리자";
            }

            // R: 정회원, S: 가입대기, P: 가입보류
            String user_state = "";
            // equals is called on the literal, so a null state gives an empty cell instead of an
            // exception; unknown codes also stay empty.
            if("R".equals(data.getUser_st())){
                user_state = "정회원";
            }else if("S".equals(data.getUser_st())){
                user_state = "가입대기";
            }else if("P".equals(data.getUser_st())){
                user_state = "가입보류";
            }

            ExcelUtil.createCell(out_data, out, 0,  data.getUser_nm());
            // A null store name is written as an empty string.
            ExcelUtil.createCell(out_data, out, 1,  (data.getStore_nm()==null ? "" : data.getStore_nm()));
            ExcelUtil.createCell(out_data, out, 2,  user_gb);
            ExcelUtil.createCell(out_data, out, 3,  PhoneNumberUtils.formatNumber(data.getPhone()));
            ExcelUtil.createCell(out_data, out, 4,  user_state);
            // A timestamp of zero or less leaves column 5 with no cell at all, rather than an
            // empty one.
            if(data.getCreated_time()>0){
                ExcelUtil.createCell(out_data, out, 5,  DateUtil.longToFormat(data.getCreated_time(), "yyyy.MM.dd HH:mm:ss"));
            }
        }

        // Save file
        String FILENAME = fileName;
        String storage_path = Environment.getExternalStorageDirectory().toString() + StaticValues.DOWNLOAD_PATH;
        File dir = new File(storage_path);
        dir.mkdirs();

        FileOutputStream os = null;

        try {
            os = new FileOutputStream(storage_path + FILENAME);
            workbook.write(os);
            success = true;
        } catch (IOException e) {
        } catch (Exception e) {
            Log.w("FileUtils", "Failed to save file", e);
        } finally {
            try {
                if (null != os)
                    os.close();
            } catch (Exception ex) {
            }
        }

        if(success){
            ExcelUtil.notifyFile(context, FILENAME, storage_path);
        }else{
            ToastUtil.show(context, "엑셀 저장이 실패하였습니다.");
        }

        return success;
    }


    /* Checks if external storage is mounted read-only */
    public static boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        // Only the exact MEDIA_MOUNTED_READ_ONLY state counts as read-only; unmounted or removed
        // storage returns false here.
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is mounted for read and write */
    public static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED passes; read-only, shared, removed or unmounted states all return
        // false.
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    /**
     * 엑셀 데이터 생성
     * 해당 Row, Style의 그리드안에 해당 순서에 데이터 세팅
     */
    public static void createCell(Row row, CellStyle style, int index, String text) {
        // createCell replaces any cell already at that index in the row; the text is stored as a
        // string cell.
        Cell cell = row.createCell(index);
        cell.setCellValue(text);
        cell.setCellStyle(style);
    }

    /**
     * 파일 다운로드 알림창 생성
     * @param file_name 파일명
     * @param path 경로
     */
    public static void notifyFile(Context context, String file_name, String path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Rebuilds the path as path + "/" + file_name. File collapses a doubled separator when
        // path already ends with one.
        File file = new File(path + "/" + file_name);
        if (file != null) {
            LogUtil.e("aa", "다운로드 받은 파일명=" + file.getName());
        }

        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String extension = "";
        // The extension is everything after the first dot: "report.xls" gives "xls", but "a.b.xls"
        // gives "b.xls". A name without a dot passes an empty string to FileUtil.getFileMimeType.
        if (file.getName().contains(".")) {
            extension = file.getName().substring(file.getName().indexOf(".") + 1);
        }
        String type = FileUtil.getFileMimeType(extension);
        LogUtil.e("aa", "다운로드 받은 파일 type=" + type);
        intent.setDataAndType(Uri.fromFile(file), type);
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, 0);

        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle("엑셀 파일로 저장 되었습니다.")
                .setContentText(file_name)
                .setSmallIcon(ExcelUtil.getNotificationIcon())
                .setContentIntent(pending).build();

        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is fixed at 0, so each new export replaces the earlier notification posted with
        // that id instead of stacking.
        notificationManager.notify(0, notification);

        // The toast shows the directory, while the notification text shows only the file name.
        Toast.makeText(context, "'"+ path + "'\n" + "위치에 엑셀 파일로 저장 되었습니다.", Toast.LENGTH_LONG).show();
    }

    /**
     * Lollipop(API 21) 이상이면 ic_alarm_launcher, 이하면 기존 mipmap 로고 사용
     */
    public static int getNotificationIcon() {
        // From API 21 the system draws small notification icons as a silhouette of their alpha
        // channel, which is why a separate drawable is chosen there.
        boolean whiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return whiteIcon ? R.drawable.ic_alarm_launcher : R.mipmap.ic_launcher;
    }

}
