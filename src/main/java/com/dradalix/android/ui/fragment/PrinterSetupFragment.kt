/*
 * Keeps the list of printers in AppPreferences. The upper list shows saved printers and removes
 * them from preferences when deleted. The lower list offers attached USB devices and paired
 * Bluetooth devices, and a form adds a network printer from a typed address and port. Both the
 * form and a tap on an offered device go through add, which writes preferences first and then the
 * saved list's adapter. The device list is filled when the view is created and again when the
 * Bluetooth permission answer arrives, so paired devices can appear without reopening the screen.
 */
package com.dradalix.android.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.content.pm.PackageManager
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.dradalix.android.R
import com.dradalix.android.databinding.FragmentPrinterSetupBinding
import com.dradalix.android.model.enums.PrinterType
import com.dradalix.android.model.local.Printer
import com.dradalix.android.ui.adapter.PrinterAdapter
import com.dradalix.android.ui.base.BindingFragment
import com.dradalix.android.utility.AppPreferences
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The printers of this device: network (TCP) printers by address and port, USB and Bluetooth
 * printers picked from the devices Android reports. They are kept in AppPreferences.
 */
@AndroidEntryPoint(BindingFragment::class)
class PrinterSetupFragment : Hilt_PrinterSetupFragment<FragmentPrinterSetupBinding>(FragmentPrinterSetupBinding::inflate) {
    @Inject
    lateinit var preferences: AppPreferences

    private lateinit var printerAdapter: PrinterAdapter
    private lateinit var deviceAdapter: PrinterAdapter

    /** Paired Bluetooth devices are listed once Android 12+ grants BLUETOOTH_CONNECT. */
    private val bluetoothPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        // The answer can come back after the view is gone, so the device list is refreshed only
        // while a view exists. This happens whether or not the permission was granted; without it,
        // only USB devices are listed.
        if (view != null) showDevices()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        printerAdapter = object : PrinterAdapter(requireContext(), true) {
            override fun onPrinterDeleted(printer: Printer) {
                // Kotlin's list minus drops only the first entry equal to the printer. add keeps
                // the saved list free of duplicates, so that entry is the only one.
                preferences.setPrinters(preferences.getPrinters() - printer)
            }
        }
        binding.printerList.adapter = printerAdapter
        printerAdapter.addPrinters(preferences.getPrinters())

        deviceAdapter = object : PrinterAdapter(requireContext(), false) {
            // Tapping an offered device saves it as a printer; the device list itself is left as
            // it is.
            override fun onPrinterClicked(printer: Printer) = add(printer)
            override fun getEmptyMessage(): String = getString(R.string.empty_printer_devices)
        }
        binding.deviceList.adapter = deviceAdapter

        binding.addPrinterBtn.setOnSingleClickListener {
            val address = binding.newPrinterAddress.text.toString().trim()
            // A port that is empty or not a whole number becomes null, and the printer is refused
            // with the address error.
            val port = binding.newPrinterPort.text.toString().toIntOrNull()
            if (address.isEmpty() || port == null) {
                showMessage(getString(R.string.error_printer_address))
                return@setOnSingleClickListener
            }
            add(Printer(binding.newPrinterName.text.toString().trim().ifEmpty { address }, PrinterType.TCP, address, port))
            binding.newPrinterName.setText("")
            binding.newPrinterAddress.setText("")
        }

        showDevices()
        // Below Android 12 hasBluetoothPermission is always true, so the request is made only
        // where BLUETOOTH_CONNECT is a runtime permission.
        if (!hasBluetoothPermission()) bluetoothPermission.launch(Manifest.permission.BLUETOOTH_CONNECT)
    }

    private fun add(printer: Printer) {
        // distinct drops a printer equal to one already saved and keeps the older entry's place.
        preferences.setPrinters((preferences.getPrinters() + printer).distinct())
        printerAdapter.addPrinter(printer)
    }

    /**
     * Before Android 12 (API 31) Bluetooth needs no runtime permission here, so it counts as
     * granted.
     */
    private fun hasBluetoothPermission() = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
        ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED

    /** The USB devices attached and the Bluetooth devices paired. */
    @SuppressLint("MissingPermission")
    private fun showDevices() {
        // A USB device without a product name is named by its system device name, which also
        // serves as its address; the product id is kept alongside.
        val usb = requireContext().getSystemService(UsbManager::class.java)?.deviceList?.values.orEmpty().map {
            Printer(it.productName ?: it.deviceName, PrinterType.USB, it.deviceName, productId = it.productId)
        }
        // Bonded devices are read only after the permission check, which is why the lint warning
        // is suppressed; without the permission this list is empty.
        val bluetooth = if (hasBluetoothPermission()) {
            requireContext().getSystemService(BluetoothManager::class.java)?.adapter?.bondedDevices.orEmpty().map {
                Printer(it.name ?: it.address, PrinterType.Bluetooth, it.address)
            }
        } else {
            emptyList()
        }
        // USB devices come before Bluetooth ones in the offered list.
        deviceAdapter.addPrinters(usb + bluetooth)
    }
}
