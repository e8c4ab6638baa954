/*
 * Searches road-name addresses by keyword one page at a time by downloading the search result page
 * as HTML and scraping it with Jericho. Each page's Address rows are appended to the list view's
 * AddressAdapter. Paging lives in SelectAddressDialog: the task reads the current and total page
 * at start, requests page currentPage + 1, and on success moves the dialog to that page. The
 * dialog's list lock is set before the request and cleared after it finishes. isNoResult is set
 * while scraping when the page reports a zero count, and onPostExecute reads it to choose between
 * adding rows and flagging no result.
 */
package com.evdezo.barojob.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.AddressAdapter;
import com.evdezo.barojob.dialog.SelectAddressDialog;
import com.evdezo.barojob.model.Address;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

public class GetAddressTask extends AsyncTask<Void, Void, ArrayList<Address>> {
    private Context context;

    private String searchText = "";
    private CustomProgressDialog progressDialog;
    private SelectAddressDialog.ISelectedAddressListener iSelectedAddressListener;
    private ListView list;
    private SelectAddressDialog selectAddressDialog;

    /**
     * Rows requested per page; also the divisor for the page count.
     */
    private static int COUNT_PER_PAGE = 50;
    private int currentPage = 0;
    private int totalPage = 0;

    private boolean isNoResult = false;
    public GetAddressTask(Context context, String searchText, SelectAddressDialog selectAddressDialog, ListView list, SelectAddressDialog.ISelectedAddressListener iSelectedAddressListener){
        this.context = context;
        this.searchText = searchText;
        this.selectAddressDialog = selectAddressDialog;
        this.list = list;
        this.iSelectedAddressListener = iSelectedAddressListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Shown here and dismissed at the end of onPostExecute.
        progressDialog = CustomProgressDialog.show(context, "", "", false, true);

        // The lock stays set for the whole request and is released in onPostExecute on both
        // branches.
        selectAddressDialog.setmLockListView(true);
    }

    @Override
    protected ArrayList<Address> doInBackground(Void... params) {
        // Page state is copied once here; searchAddress and onPostExecute use these copies.
        currentPage = selectAddressDialog.getCurrentPage();
        totalPage = selectAddressDialog.getTotalPage();

        try {
            return searchAddress();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Address> listAddress) {
        super.onPostExecute(listAddress);

        // Taken when rows were parsed and no zero count was reported; a null list, from an
        // IOException or a page without rows, lands in the else branch.
        if(!isNoResult && listAddress != null && listAddress.size() >= 0){
            // Later pages append to the existing adapter, so earlier pages stay in the list; only
            // the first page creates the adapter.
            if(list != null && list.getAdapter() != null){
                AddressAdapter addressAdapter = (AddressAdapter)list.getAdapter();
                addressAdapter.addItems(listAddress);
            }else{
                AddressAdapter addressAdapter = new AddressAdapter(context, iSelectedAddressListener, listAddress);
                list.setAdapter(addressAdapter);
            }
            ((AddressAdapter)list.getAdapter()).setSearchText(searchText);

            // currentPage is the value read at start, so after loading page 1 the dialog holds 1
            // and the next request asks for page 2.
            selectAddressDialog.setCurrentPage(currentPage+1);
            selectAddressDialog.setNoResult(false);
        }else{
            selectAddressDialog.setNoResult(true);
        }

        selectAddressDialog.setmLockListView(false);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private ArrayList<Address> searchAddress() throws IOException{
        // The page number sent is 1-based: a stored currentPage of 0 requests page 1.
        String encodeUrlParts = "?searchKeyword="+ URLEncoder.encode(searchText);
        String countPerPart = "&countPerPage="+COUNT_PER_PAGE;
        String currentPagePart = "&currentPage="+(currentPage+1);

        String apiUrl = context.getString(R.string.juso_url);
        String searchType = "&searchType=TOTAL&sortType=acc";

        String finalUrl = apiUrl+encodeUrlParts+countPerPart+currentPagePart+searchType;

        finalUrl += "&dssearchType1=road";

        Log.e("aa", "도로명 주소 url : " + finalUrl);
        URL url = new URL(finalUrl);
        // Constructing the Source downloads the page; fullSequentialParse then parses the whole
        // document before any element lookups.
        Source htmlSegment = new Source(url);
        htmlSegment.fullSequentialParse();

        Log.e("aa", "도로명주소 결과="+htmlSegment.toString());

        ArrayList<Address> list = new ArrayList<>();

        // The first "result" element carries the total count as text between two markers.
        List<Element> listResult = htmlSegment.getAllElementsByClass("result");
        if(listResult != null && listResult.size() >0){
            Element elResultTitle = listResult.get(0);
            String resultTitle = elResultTitle.getTextExtractor().toString();
            int s = resultTitle.indexOf("총");
            int e = resultTitle.lastIndexOf("건");
            // The count is read only when the start marker is found after the first character;
            // otherwise the total page is left unchanged.
            if(s > 0){
                // The text starts two characters after the start marker, skipping the marker and
                // the character after it, and ends before the last end marker.
                String totalItemCountText = resultTitle.substring(s+2, e);
                selectAddressDialog.setTotalItemCountText(totalItemCountText);
                int totalCount = 0;
                try{
                    totalCount = Integer.valueOf(totalItemCountText);
                    // Ceiling division: 123 results give (123 + 49) / 50 = 3 pages. A count that
                    // fails to parse sets one page and leaves totalCount at 0.
                    int totalPageCount = (Integer.valueOf(totalItemCountText) + COUNT_PER_PAGE - 1) / COUNT_PER_PAGE;
                    selectAddressDialog.setTotalPage(totalPageCount);
                    Log.e("aa", "countText="+totalItemCountText+"  "+Integer.valueOf(totalItemCountText));
                }catch (Exception e1){
                    selectAddressDialog.setTotalPage(1);
                }

                // Zero results and unreadable counts both end here, returning an empty list with
                // isNoResult set.
                if(totalCount <= 0){
                    totalItemCountText = "결과 없음";
                    selectAddressDialog.setTotalItemCountText(totalItemCountText);
                    selectAddressDialog.setTotalPage(1);
                    isNoResult = true;

                    return list;
                }
            }

        }

        // Rows are the "list" elements inside the first "section-search" section; a page without
        // that section returns null.
        if(htmlSegment.getAllElementsByClass("section-search").size() > 0){

            Element elSection = htmlSegment.getAllElementsByClass("section-search").get(0);
            List<Element> elTrs = null;
            if(!elSection.isEmpty()){
                elTrs = elSection.getAllElementsByClass("list");
            }

            if(elTrs != null && !elTrs.isEmpty()){
                Log.e("aa", "tr개수="+elTrs.size());
                for(int i=0;i<elTrs.size();i++){
                    if(elTrs.size() <= 0)break;
                    Log.e("aa", "포지션="+i);

                    Address address = new Address();
                    String addressWay = "";
                    // The road address comes from the first "st" element, cut off where the
                    // detail-address marker starts.
                    List<Element> elStAddr = elTrs.get(i).getAllElementsByClass("st");
                    if(elStAddr.size() >0){
                        Element elSt = elStAddr.get(0);
                        String temp = elSt.getTextExtractor().setExcludeNonHTMLElements(false).toString();
                        if(temp.contains("상세주소")){
                            temp = temp.substring(0, temp.indexOf("상세주소"));
                        }
                        addressWay = temp;
                    }


                    String addressText = "";
                    List<Element> elAddr = elTrs.get(i).getAllElementsByClass("num");
                    if(elAddr.size() >0){
                        addressText = elAddr.get(0).getTextExtractor().setExcludeNonHTMLElements(false).toString();
                    }

                    String postNum = "";
                    List<Element> elPostNum = elTrs.get(i).getAllElementsByClass("post");
                    if(elPostNum.size() > 0){
                        Element elPost = elPostNum.get(0);
                        // The postal code is taken from the first span inside "post".
                        Element elPostNumSpan = elPost.getAllElements("span").get(0);
                        postNum = elPostNumSpan.getTextExtractor().setExcludeNonHTMLElements(false).toString();
                    }


                    // Only the first img of a row is checked; when its alt text has the building
                    // marker, the name is taken from onclick after removing bold tags.
                    List<Element> elImgs = elTrs.get(i).getAllElements("img");
                    if(elImgs != null && elImgs.size() > 0){
                        Element elImg = elImgs.get(0);
                        if(elImg.getAttributeValue("alt") != null){
                            if(elImg.getAttributeValue("alt").contains("상세건물명")){
                                String text = elImg.getAttributeValue("onclick");
                                text = text.replace("<b>", "").replace("</b>", "");

                                // The name sits between "('" and the first "',"; e.g. onclick
                                // "f('ABC','1')" gives "ABC".
                                String detailBuilding = text.substring(text.indexOf("('")+2, text.indexOf("',"));
                                address.setDetailBuilding(detailBuilding);
                            }
                        }
                    }

                    List<Element> elAddons = elTrs.get(i).getAllElementsByClass("add-info");
                    // 좌표 정보는 두 번째 add-info 안에 있음
                    if(elAddons.size() > 1){
                        Element elAddonParent = elAddons.get(1);
                        List<Element> elAddon = elAddonParent.getAllElements("a");
                        if(elAddon != null && elAddon.size()>0){
                            // Uses the last link's href, e.g.
                            // "goMapLocation('100.5','200.25','A')" gives x 100.5, y 200.25 and z
                            // "A" after the split and quote removal.
                            Element elGetXYZ = elAddon.get(elAddon.size() - 1);
                            String getXYZ = elGetXYZ.getAttributeValue("href");
                            if(getXYZ.contains("goMapLocation")){
                                getXYZ = getXYZ.substring(getXYZ.indexOf("('") + 2, getXYZ.indexOf("')"));
                                String xyz[] = getXYZ.split(",");
                                String x = xyz[0].replace("'", "");
                                String y = xyz[1].replace("'", "");
                                String z = xyz[2].replace("'", "");
                                address.setX(Double.valueOf(x));
                                address.setY(Double.valueOf(y));
                                address.setZ(z);
                            }
                        }
                    }

                    address.setAddressWay(addressWay);
                    address.setAddress(addressText);
                    address.setPostNumber(postNum);
                    // Every row is added even when some parts are missing; those fields keep their
                    // blank defaults and no coordinates are set.
                    list.add(address);
                    Log.e("tt", "도로명 : " + addressWay + "   주소 : " + addressText + "   우편번호 : " + postNum);
                    Log.e("tt", "x : "+address.getX()+"   y : "+address.getY()+"   z : "+address.getZ());
                    Log.e("tt", "상세 건물명 : "+address.getDetailBuilding());
                }

                return list;
            }

        }


        // Reached when the page has no search section or no rows, and onPostExecute treats null as
        // no result.
        return null;
    }

}
