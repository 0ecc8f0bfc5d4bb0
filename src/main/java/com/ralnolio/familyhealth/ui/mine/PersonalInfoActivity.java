/*
 * Shows the signed-in user's profile and lets each field be edited. Editors include option pickers
 * for height, weight, sex and city, a date picker for the birthday, a separate edit screen for
 * nickname and name, and a gallery or camera picker for the portrait. loadUserInfo fills the
 * labels and seeds the shared fields height, weight, sexIndex, the birth date parts and the
 * province and city indexes. Each picker is rebuilt from those fields on every click, so it opens
 * at the current value. Each edit calls updateUserInfo with just one argument set. On success it
 * updates the matching label, the cached user object and the shared fields, then posts an
 * UpdateUserInfoEvent.
 */
package com.ralnolio.familyhealth.ui.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leo.click.SingleClick;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.ProvinceBean;
import com.ralnolio.familyhealth.mode.UserInfo;
import com.ralnolio.familyhealth.mode.event.UpdateUserInfoEvent;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.AppUtils;
import com.ralnolio.familyhealth.utils.FileUtils;
import com.ralnolio.familyhealth.utils.LogUtils;
import com.ralnolio.familyhealth.utils.PreUtils;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.CircleImageView;
import com.ralnolio.familyhealth.widget.dialog.ImagePickDialog;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改个人信息
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys sent to EditUserInfoActivity: KEY_CHANNEL_NAME carries the field's label, and
     * KEY_BRIEF carries its current value. KEY_BRIEF is also read back from the returned Intent in
     * onActivityResult.
     */
    public static final String KEY_CHANNEL_NAME = "channelName";
    public static final String KEY_BRIEF = "brief";

    /**
     * REQUEST_PERMISSIONS matches the permission result, and the other two tell nickname and name
     * edits apart. They share one switch with the picture selector's request codes, so they must
     * stay distinct from those.
     */
    public static final int REQUEST_PERMISSIONS = 100;
    public static final int REQUEST_NICK_NAME = 101;
    public static final int REQUEST_USER_NAME = 102;
    private RelativeLayout portraitLayout;
    private CircleImageView portraitView;
    private RelativeLayout nickNameLayout;
    private TextView nickNameText;
    private RelativeLayout userNameLayout;
    private TextView userNameText;
    private RelativeLayout sexLayout;
    private TextView sexText;
    private RelativeLayout birthdayLayout;
    private TextView birthdayText;
    private RelativeLayout heightLayout;
    private TextView heightText;
    private RelativeLayout weightLayout;
    private TextView weightText;
    private RelativeLayout cityLayout;
    private TextView cityText;
    /**
     * height and weight hold real cm and kg values, not picker positions; the pickers subtract the
     * list start to get the default row. For example, 165 - 50 = row 115 and 55 - 20 = row 35.
     * sexIndex is the default row of the sex picker.
     */
    private int height=165,weight=55,sexIndex=0;
    /**
     * birthMonth goes straight into Calendar.set, whose months are zero-based, so the defaults
     * mean 1 January 1985.
     */
    private int birthYear=1985,birthMonth=0,birthDay=1;
    /**
     * provinceIndex indexes provinceList and cityIndex indexes that province's city list; together
     * they are the city picker's default selection.
     */
    private int provinceIndex=0,cityIndex=0;
    private TimePickerView birthdayPicker;
    private OptionsPickerView heightPicker,weightPicker,sexPicker,cityPicker;
    private List<String> genderList=new ArrayList<>();
    /**
     * Both lists hold numbers as strings, because the option picker displays strings; the
     * selection callbacks parse them back with Integer.valueOf.
     */
    private ArrayList<String> heightList=new ArrayList<>();
    private ArrayList<String> weightList=new ArrayList<>();
    private List<ProvinceBean> provinceList = new ArrayList<>();//省份数据
    /**
     * Parallel to provinceList: cityLists.get(i) is the city list of provinceList.get(i), the
     * shape the two-level picker and its callback index into.
     */
    private List<List<ProvinceBean.CityBean>> cityLists = new ArrayList<>();//城市数据


    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_info;
    }


    @Override
    protected void initData() {
        loadUserInfo();
    }

    @Override
    protected void initViews() {
        // Sets the toolbar title to the personal-info string.
        setupToolbar("", getString(R.string.personal_info), "", true);
        portraitLayout = findViewById(R.id.rlPortrait);
        portraitView = findViewById(R.id.ivPortrait);
        nickNameLayout = findViewById(R.id.rlNickName);
        nickNameText = findViewById(R.id.tvNickName);
        userNameLayout = findViewById(R.id.rlUserName);
        userNameText=findViewById(R.id.tvUserName);
        sexLayout = findViewById(R.id.rlUserSex);
        sexText=findViewById(R.id.tvUserSex);
        birthdayLayout = findViewById(R.id.rlBrithday);
        birthdayText =findViewById(R.id.tvBrithday);
        heightLayout = findViewById(R.id.rlHeight);
        heightText =findViewById(R.id.tvHeight);
        weightLayout = findViewById(R.id.rlWeight);
        weightText =findViewById(R.id.tvWeight);
        cityLayout = findViewById(R.id.rlCity);
        cityText =findViewById(R.id.tvCity);

        // 解析本地省市数据JSON
        String cityJson= FileUtils.getJson("CityList.json",this);
        Type type =new TypeToken<List<ProvinceBean>>(){}.getType();
        provinceList=new Gson().fromJson(cityJson,type);
        // Splits each province's city list into cityLists in the same order, so a province row and
        // its cities share one index.
        for (int i=0;i<provinceList.size();i++){
            List<ProvinceBean.CityBean> citylist = provinceList.get(i).getCitylist();
            cityLists.add(citylist);
        }
    }

    @Override
    protected void initListeners() {
        // Every editable row routes to onClick, which switches on the view id.
        portraitLayout.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);
        userNameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        heightLayout.setOnClickListener(this);
        weightLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
    }

    private void initBirthdayPicker() {
        // endDate is left at the current time, so the picker's range runs from 1 January 1910 up
        // to today.
        Calendar selectDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // Starts the picker at the stored birth date, which comes from the server, an earlier
        // selection or the 1985 default.
        selectDate.set(birthYear,birthMonth,birthDay);
        Calendar startDate = Calendar.getInstance();
        startDate.set(1910, 0, 1);
        //时间选择器
        birthdayPicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                birthYear=AppUtils.getYear(date);
                birthMonth=AppUtils.getMonth(date);
                birthDay=AppUtils.getDay(date);
                String curDate=AppUtils.formatDate(date);
                updateUserInfo("","",0,curDate,0,0,"",null);
            }
        })
                .setSubmitColor(getResources().getColor(R.color.color_00BBAA))
                .setCancelColor(getResources().getColor(R.color.color_00BBAA))
                .setTitleBgColor(getResources().getColor(R.color.white))
                .setTextColorCenter(getResources().getColor(R.color.color_333333))
                .setTitleText(getString(R.string.brithday))
                .setDate(selectDate)//设置默认选中的时间
                .setRangDate(startDate,endDate)//设置选择器的起止时间
                .build();
    }

    /**
     * 创建选择器对象
     */
    private void initPickers() {
        //身高选择器 设置选项的数据源
        String tang=getString(R.string.height)+"(cm)";
        // Clearing first matters because initPickers runs on every click; without it the list
        // would grow with duplicate entries. The loop yields 171 entries, 50 to 220 cm.
        heightList.clear();
        for(int i=50;i<221;i++){
            heightList.add(""+i);
        }
        heightPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int heightIndex, int option2, int options3, View v) {
                // The row index maps back to the value by lookup: row 115 gives "165", which is
                // sent as the new height.
                String curHeight=heightList.get(heightIndex);
                updateUserInfo("","",0,"",Integer.valueOf(curHeight),0,"",null);
            }
        }).setSubmitColor(getResources().getColor(R.color.color_00BBAA))
                .setCancelColor(getResources().getColor(R.color.color_00BBAA))
                .setTextColorCenter(getResources().getColor(R.color.color_333333))
                .setTitleBgColor(getResources().getColor(R.color.white))
                .setTextColorCenter(getResources().getColor(R.color.color_333333))
                .setTitleText(tang)
                .setSelectOptions(height-50)//设置默认选中项。
                .build();
        heightPicker.setPicker(heightList);


        // 体重选择器
        String jin=getString(R.string.weight)+"(kg)";
        // 181 entries, 20 to 200 kg; the list is cleared for the same reason as heightList.
        weightList.clear();
        for(int i=20;i<201;i++){
            weightList.add(""+i);
        }
        weightPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int weightIndex, int option2, int options3, View v) {
                // Row 35 gives "55", sent as the new weight.
                String curWeight=weightList.get(weightIndex);
                updateUserInfo("","",0,"",0,Integer.valueOf(curWeight),"",null);
            }
        }).setSubmitColor(getResources().getColor(R.color.color_00BBAA))
                .setCancelColor(getResources().getColor(R.color.color_00BBAA))
                .setTextColorCenter(getResources().getColor(R.color.color_333333))
                .setTitleBgColor(getResources().getColor(R.color.white))
                .setTitleText(jin)
                .setSelectOptions(weight-20)//设置默认选中项。
                .build();
        weightPicker.setPicker(weightList);


        // 性别选择器
        genderList= Arrays.asList(getResources().getStringArray(R.array.gender));
        sexPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String gender=genderList.get(options1);
                // The server code is chosen by comparing the label text with the male and female
                // strings. Any other entry sends 0, which updateUserInfo's success branch skips
                // because it only acts on genderIndex > 0.
                int sex=0;//0未知 1 男 2女
                if (gender.equals(getString(R.string.male))){
                    sex=1;
                }else if(gender.equals(getString(R.string.female))){
                    sex=2;
                }
                updateUserInfo("","",sex,"",0,0,"",null);
            }
        }).setSubmitColor(getResources().getColor(R.color.color_00BBAA))
                .setCancelColor(getResources().getColor(R.color.color_00BBAA))
                .setTextColorCenter(getResources().getColor(R.color.color_333333))
                .setTitleBgColor(getResources().getColor(R.color.white))
                .setTitleText(getString(R.string.sex))
                .setSelectOptions(sexIndex)//设置默认选中项。
                .build();
        sexPicker.setPicker(genderList);


        // 所在城市选择器
        final List<String> municipalityList= Arrays.asList(getResources().getStringArray(R.array.municipality));
        cityPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int option3, View v) {
                //返回的分别是三个级别的选中位置
                provinceIndex=options1;cityIndex=options2;
                String city;
                ProvinceBean.CityBean cityBean = cityLists.get(options1).get(options2);
                // Province "A" with a city "B" that is in municipalityList sends "A". If "B" is
                // not in the list, it sends "A B". The space-separated form is what loadUserInfo
                // later matches by substring.
                if (municipalityList.contains(cityBean.getName())){
                    ProvinceBean provinceBean = provinceList.get(options1);
                    city=provinceBean.getName();
                }else {
                    ProvinceBean provinceBean = provinceList.get(options1);
                    city=provinceBean.getName()+" "+cityLists.get(options1).get(options2).getName();
                }
                updateUserInfo("","",0,"",0,0,city,null);
            }
        }).setSubmitColor(getResources().getColor(R.color.color_00BBAA))
                .setCancelColor(getResources().getColor(R.color.color_00BBAA))
                .setTextColorCenter(getResources().getColor(R.color.color_333333))
                .setTitleBgColor(getResources().getColor(R.color.white))
                .setTitleText(getString(R.string.city))
                .setTextColorOut(getResources().getColor(R.color.color_666666))
                .setTextColorCenter(getResources().getColor(R.color.color_333333))
                .setSelectOptions(provinceIndex,cityIndex)//设置默认选中项。
                .build();
        // Passing both parallel lists makes a two-level picker, where the second column shows
        // cityLists.get(row of first column).
        cityPicker.setPicker(provinceList, cityLists);//省市二级选择器
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The dialog lets the user choose between the camera, which goes through a permission
            // check first, and the gallery.
            case R.id.rlPortrait:
                new ImagePickDialog(PersonalInfoActivity.this, new ImagePickDialog.OnDialogListener() {
                    @Override
                    public void onCameraClick() {
                        checkCameraPermission();
                    }

                    @Override
                    public void onPhotoClick() {
                        openGallery2();
                    }
                }).show();
                break;
            case R.id.rlHeight:
                // All four option pickers are rebuilt here, so the one shown reflects the latest
                // height, weight, sex and city fields.
                initPickers();
                heightPicker.show();
                break;
            case R.id.rlWeight:
                initPickers();
                weightPicker.show();
                break;
            case R.id.rlNickName:
                Bundle bundleNick = new Bundle();
                bundleNick.putString(KEY_CHANNEL_NAME, getString(R.string.nickname));
                // The placeholder text is replaced with an empty string, so the edit screen opens
                // empty instead of showing the placeholder as a value.
                String nickName=nickNameText.getText().toString();
                if (getString(R.string.please_perfection).equals(nickName)){
                    nickName="";
                }
                bundleNick.putString(KEY_BRIEF, nickName);
                // The result returns to onActivityResult under REQUEST_NICK_NAME.
                navigateForResult(bundleNick, EditUserInfoActivity.class, REQUEST_NICK_NAME);
                break;
            case R.id.rlUserName:
                Bundle bundleUser = new Bundle();
                bundleUser.putString(KEY_CHANNEL_NAME, getString(R.string.name));
                String userName = userNameText.getText().toString();
                if (getString(R.string.please_perfection).equals(userName)){
                    userName="";
                }
                bundleUser.putString(KEY_BRIEF, userName);
                navigateForResult(bundleUser, EditUserInfoActivity.class, REQUEST_USER_NAME);
                break;
            case R.id.rlUserSex:
                initPickers();
                sexPicker.show();
                break;
            case R.id.rlBrithday:
                // The birthday picker is rebuilt on every click, so it starts at the latest birth
                // date fields.
                initBirthdayPicker();
                birthdayPicker.show();
                break;
            case R.id.rlCity:
                initPickers();
                cityPicker.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled picker or edit screen leaves everything
        // unchanged.
        if (resultCode==RESULT_OK){
            switch (requestCode){
                case PictureConfig.CHOOSE_REQUEST:
                    // The gallery runs in single-selection mode, so the first entry is taken. The
                    // compressed path is used because compression is turned on in openGallery2;
                    // that file is uploaded as the new portrait.
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    String compressPath1 = selectList.get(0).getCompressPath();
                    LogUtils.d("PersonalSettingActivity","compressPath1:"+compressPath1);
                    updateUserInfo("","",0,"",0,0,"",new File(compressPath1));
                    break;
                case PictureConfig.REQUEST_CAMERA:
                    // Same handling for a camera capture: the compressed file of the first result
                    // becomes the portrait upload.
                    List<LocalMedia> selectList2 = PictureSelector.obtainMultipleResult(data);
                    String compressPath2 = selectList2.get(0).getCompressPath();
                    LogUtils.d("PersonalSettingActivity","compressPath2:"+compressPath2);
                    updateUserInfo("","",0,"",0,0,"",new File(compressPath2));
                    break;
                // Here the returned text only updates the label; no modify request is sent from
                // this activity for nickname or name.
                case REQUEST_NICK_NAME:
                    String nickName=data.getStringExtra(KEY_BRIEF);
                    nickNameText.setText(nickName);
                    break;
                case REQUEST_USER_NAME:
                    String userName=data.getStringExtra(KEY_BRIEF);
                    userNameText.setText(userName);
                    break;
            }
        }
    }

    void checkCameraPermission() {
        // If the camera is already granted, it opens at once. Otherwise storage and camera
        // permissions are requested together, and onRequestPermissionsResult continues the flow.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED){
            openCamera2();
        }else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try{
            // Other request codes skip the camera logic and go only to the super call.
            if (requestCode == REQUEST_PERMISSIONS) {
                // The camera grant is read directly, so the order and count of grantResults do not
                // matter here.
                boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                if (granted){
                    openCamera2();
                }else {
                    ToastUtils.show("请开启应用拍照权限");
                }

            }
            // Passing the result to super keeps any handling in the base classes.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }catch (Exception e){
            ToastUtils.show("请开启应用拍照权限");
        }

    }

    void openGallery2() {
        // Opens the image gallery in single mode with exactly one selection and no in-gallery
        // camera. Crop is enabled at a 1:1 ratio with free-style cropping and rotation off, and
        // compression is on with a minimum size of 100. The result arrives under
        // PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .isCamera(false)
                .imageFormat(".png")
                .sizeMultiplier(0.5f)
                .enableCrop(true)
                .compress(true)
                .withAspectRatio(1,1)
                .freeStyleCropEnabled(true)
                .minimumCompressSize(100)
                .rotateEnabled(false)
                .isDragFrame(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    private void openCamera2() {
        // Opens the camera with the same crop and compression settings as the gallery; the result
        // arrives under PictureConfig.REQUEST_CAMERA.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .imageFormat(".png")
                .compress(true)
                .enableCrop(true)
                .withAspectRatio(1,1)
                .freeStyleCropEnabled(true)
                .rotateEnabled(false)
                .isDragFrame(true)
                .minimumCompressSize(100)
                .forResult(PictureConfig.REQUEST_CAMERA);
    }
    
    private void loadUserInfo(){
        // The loading indicator stays up until either callback hides it.
        showLoading();
        InterfaceAPI.getInstance().getUserInfo(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                hideLoading();
                // Each field is applied only when present, so empty or non-positive values leave
                // the label and the default picker value as they were.
                UserInfo user = result.getData(UserInfo.class);
                if (!StringUtils.isEmpty(user.getPortraitUrl())){
                    Glide.with(PersonalInfoActivity.this)
                            .load(user.getPortraitUrl())
                            .into(portraitView);
                }
                if (!StringUtils.isEmpty(user.getNickName())){
                    nickNameText.setText(user.getNickName());
                }
                if (!StringUtils.isEmpty(user.getName())){
                    userNameText.setText(user.getName());
                }
                // Server code 1 is male and 2 is female; any other value leaves sexIndex at 0 and
                // the label unchanged.
                if (user.getGender()==1){
                    sexIndex=0;
                    sexText.setText(getString(R.string.male));
                }else if(user.getGender()==2){
                    sexIndex=1;
                    sexText.setText(getString(R.string.female));
                }
                if (!StringUtils.isEmpty(user.getBirthDate())){
                    try {
                        // The date is parsed as yyyy-MM-dd only to seed the picker fields. If
                        // parsing fails, they keep their previous values, but the label is still
                        // set from the raw string.
                        Date birth = new SimpleDateFormat("yyyy-MM-dd").parse(user.getBirthDate());
                        birthYear=AppUtils.getYear(birth);
                        birthMonth=AppUtils.getMonth(birth);
                        birthDay=AppUtils.getDay(birth);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    birthdayText.setText(AppUtils.formatDateText(user.getBirthDate()));
                }
                // A height of 0 or less keeps the default 165, so the picker still opens at a
                // valid row.
                if (user.getHeight()>0){
                    height=user.getHeight();
                    heightText.setText(user.getHeight()+"cm");
                }
                if (user.getWeight()>0){
                    weight=user.getWeight();
                    weightText.setText(user.getWeight()+"kg");
                }

                // Matching is by substring, so a stored "A B" selects the index of the province
                // named A and, within it, the city named B. If several names match, the last one
                // in list order wins. With no match, both indexes keep their previous values. The
                // label always shows the stored text unchanged.
                if (!StringUtils.isEmpty(user.getCity())){
                    for(int i=0;i<provinceList.size();i++){
                        String provinceName = provinceList.get(i).getName();
                        if(user.getCity().contains(provinceName)){
                            List<ProvinceBean.CityBean> list = provinceList.get(i).getCitylist();
                            provinceIndex=i;
                            for(int j=0;j<list.size();j++){
                                String cityName=list.get(j).getName();
                                if(user.getCity().contains(cityName)){
                                    cityIndex=j;
                                }
                            }
                        }
                    }
                    cityText.setText(user.getCity());
                }
            }

            @Override
            public void onReqFailed(JsonResponse result, String msg) {
                hideLoading();
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * Each caller fills exactly one argument and passes "", 0 or null for the rest. The same
     * markers decide which labels, cached fields and toasts the success branch updates. All eight
     * values are sent in one modifyUserInfo request.
     */
    private void updateUserInfo(final String nickName, final String userName, final int genderIndex, final String birthDate, final int curHeight, final int curWeight, final String city, final File portrait) {
        InterfaceAPI.getInstance().modifyUserInfo(nickName,userName,genderIndex,birthDate,curHeight,curWeight,city,portrait, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse resp) {
                // Loads the cached user stored under "user_info". The changed fields are set on
                // it, and it is written back under the same key at the end.
                UserInfo user= (UserInfo) PreUtils.getInstance().getObject("user_info");
                if (!StringUtils.isEmpty(nickName)){
                    nickNameText.setText(nickName);
                    user.setNickName(nickName);
                    ToastUtils.show(getString(R.string.nickname)+getString(R.string.modify_successfully));
                }
                if (!StringUtils.isEmpty(userName)){
                    userNameText.setText(userName);
                    user.setName(userName);
                    ToastUtils.show(getString(R.string.name)+getString(R.string.modify_successfully));
                }
                if (!StringUtils.isEmpty(birthDate)){
                    // The label shows the date as sent, while loadUserInfo formats it through
                    // AppUtils.formatDateText.
                    birthdayText.setText(birthDate);
                    user.setBirthDate(birthDate);
                    ToastUtils.show(getString(R.string.brithday)+getString(R.string.modify_successfully));
                }
                // Code 1 sets sexIndex 0 and the male label, and code 2 sets sexIndex 1 and the
                // female label, matching loadUserInfo.
                if (genderIndex>0){
                    if (genderIndex==1){
                        sexIndex=0;
                        sexText.setText(getString(R.string.male));
                    }else if(genderIndex==2){
                        sexIndex=1;
                        sexText.setText(getString(R.string.female));
                    }
                    user.setGender(genderIndex);
                    ToastUtils.show(getString(R.string.sex)+getString(R.string.modify_successfully));
                }
                if (curHeight>0){
                    // Updating height here keeps the next picker's default row in step with the
                    // saved value.
                    height=curHeight;
                    heightText.setText(curHeight+"cm");
                    user.setHeight(curHeight);
                    ToastUtils.show(getString(R.string.height)+getString(R.string.modify_successfully));
                }
                if (curWeight>0){
                    weight=curWeight;
                    weightText.setText(curWeight+"kg");
                    user.setWeight(curWeight);
                    ToastUtils.show(getString(R.string.weight)+getString(R.string.modify_successfully));
                }
                if (!StringUtils.isEmpty(city)){
                    cityText.setText(city);
                    user.setCity(city);
                    ToastUtils.show(getString(R.string.city)+getString(R.string.modify_successfully));
                }
                // The new portrait is shown from the local file just uploaded; the cached user's
                // portrait is not changed here.
                if (portrait!=null){
                    portraitView.setImageURI(Uri.fromFile(portrait));
                    ToastUtils.show(getString(R.string.portrait)+getString(R.string.modify_successfully));
                }
                // Every success posts the event, carrying the portrait, nickname, birth date and
                // gender. Fields not changed by this call arrive as "", 0 or null.
                EventBus.getDefault().post(new UpdateUserInfoEvent(portrait,nickName,birthDate,genderIndex));
                PreUtils.getInstance().putObject("user_info",user);
            }

            @Override
            public void onReqFailed(JsonResponse resp, String msg) {
                // On failure only the message is shown; labels and the cache stay as they were.
                ToastUtils.show(msg);
            }
        });


    }
}
